/*
 * Each getter calls EventBus.getDefault, the library's process-wide instance, so callers may use
 * any of them.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线：三个入口返回同一个 EventBus，发送方和订阅方因此总能互相收到。
 */
public class EventBusHelper {

	public static EventBus getInstance() {
		return EventBus.getDefault();
	}

	public static EventBus getDefault() {
		return EventBus.getDefault();
	}

	public static EventBus getEventBus() {
		return EventBus.getDefault();
	}
}
