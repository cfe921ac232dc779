/*
 * Stand-in for org.apache.cordova.Config and ConfigXmlParser (cordova-android): reads
 * res/xml/config.xml, its <feature name><param name="android-package" value/></feature> entries
 * and its <preference name value/> entries.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Config {

    private static final String TAG = "Config";

    private static ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>(20);
    private static CordovaPreferences preferences = new CordovaPreferences();

    public static void init(Activity action) {
        ArrayList<PluginEntry> entries = new ArrayList<PluginEntry>(20);
        CordovaPreferences prefs = new CordovaPreferences();
        int id = action.getResources().getIdentifier("config", "xml", action.getClass().getPackage().getName());
        if (id == 0) {
            id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
            if (id == 0) {
                Log.e(TAG, "res/xml/config.xml is missing!");
                return;
            }
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if (service != null && "param".equals(name)) {
                        String paramName = xml.getAttributeValue(null, "name");
                        // Only a param named android-package sets the plugin class here. The
                        // cordova-android parser also takes a param named package for the class
                        // and a param named service for the service name, and this stub skips
                        // both.
                        if ("android-package".equals(paramName)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(paramName)) {
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("preference".equals(name)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    if (service != null && pluginClass != null) {
                        entries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                    pluginClass = null;
                    onload = false;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing config.xml", e);
        } finally {
            xml.close();
        }
        pluginEntries = entries;
        preferences = prefs;
    }

    public static ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public static CordovaPreferences getPreferences() {
        return preferences;
    }
}
