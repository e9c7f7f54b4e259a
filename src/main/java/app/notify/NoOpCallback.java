/*
 * Supplies a ListenerSource.Listener that adds no behavior of its own.
 */
package app.notify;

import listeners.ListenerSource;

class NoOpCallback implements ListenerSource.Listener {
}
