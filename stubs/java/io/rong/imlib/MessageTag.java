// Stands in for the RongIM client library (io.rong.imlib): the message-type annotation that registerMessageType requires.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** The type's object name, carried by every Message of it. */
    String value();
}
