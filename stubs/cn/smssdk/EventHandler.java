// Stand-in for SMSSDK's EventHandler: callers override afterEvent.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
