/*
 * Holds chat messages for the bot in a lock-free FIFO queue. Any thread may add, stamping each
 * message with the time in milliseconds, and a consumer takes everything pending at once with
 * drain.
 */
package net.lorreria.fakeplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe inbound message queue for ClaudeBot.
 */
public final class BotMessageQueue {

    public record BotMessage(String player, String text, long timestamp) {}

    private static final ConcurrentLinkedQueue<BotMessage> queue = new ConcurrentLinkedQueue<>();

    private BotMessageQueue() {}

    public static void add(String playerName, String message) {
        queue.add(new BotMessage(playerName, message, System.currentTimeMillis()));
    }

    /** Drain all pending messages and return them as a list. */
    public static List<BotMessage> drain() {
        List<BotMessage> result = new ArrayList<>();
        BotMessage msg;
        // Polling continues until the queue is empty. A message added during the drain may land in
        // this batch or the next one.
        while ((msg = queue.poll()) != null) {
            result.add(msg);
        }
        return result;
    }

    /**
     * ConcurrentLinkedQueue.size walks the whole queue and may be stale under concurrent use.
     */
    public static int size() {
        return queue.size();
    }
}
