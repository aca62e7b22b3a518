/*
 * Declares an empty class with no fields, methods or event handlers.
 */
package me.doc.telegramBugReporter.Listeners;

public class serverConnectEvent {
}
