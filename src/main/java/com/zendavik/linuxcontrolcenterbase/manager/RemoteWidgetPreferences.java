package com.zendavik.linuxcontrolcenterbase.manager;

/**
 * Per-widget settings of the shortcut widget. MonitorWidgetPreferences was copied from it, so both
 * keep the same keys in one file; app widget ids are unique, so the two widgets' settings never
 * meet.
 */
public class RemoteWidgetPreferences extends MonitorWidgetPreferences {
}
