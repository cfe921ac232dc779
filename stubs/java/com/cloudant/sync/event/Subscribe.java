/*
 * Stand-in for com.cloudant.sync.event.Subscribe (Cloudant Sync Android, not served by any
 * registry): marks a public one-argument method of a registered listener as an event handler.
 */
package com.cloudant.sync.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
