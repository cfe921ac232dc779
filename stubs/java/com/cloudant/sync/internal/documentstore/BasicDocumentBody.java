/*
 * Stand-in for com.cloudant.sync.internal.documentstore.BasicDocumentBody (Cloudant Sync Android,
 * not served by any registry): a document's JSON body, held as a map or as JSON bytes and
 * converted with Jackson on demand. It implements the app's copy of DocumentBody.
 */
package com.cloudant.sync.internal.documentstore;

import com.fasterxml.jackson.databind.ObjectMapper;

import dhq__.store.DocumentBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BasicDocumentBody implements DocumentBody {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    public Map map;
    public byte[] bytes;

    public BasicDocumentBody(Map map) {
        this.map = new HashMap(map);
    }

    public BasicDocumentBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public synchronized byte[] getBytes() {
        if (bytes == null) {
            try {
                bytes = MAPPER.writeValueAsBytes(map);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return bytes;
    }

    @Override
    public synchronized Map asMap() {
        if (map == null) {
            try {
                map = MAPPER.readValue(bytes, Map.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
