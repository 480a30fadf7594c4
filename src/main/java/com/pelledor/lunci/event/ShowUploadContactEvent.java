/*
 * Event with no fields; its type alone is the signal it carries.
 */
package com.pelledor.lunci.event;

public class ShowUploadContactEvent {
}
