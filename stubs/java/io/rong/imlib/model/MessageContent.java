// Stands in for the RongIM client library (io.rong.imlib): the base of message contents.
package io.rong.imlib.model;

public abstract class MessageContent {
}
