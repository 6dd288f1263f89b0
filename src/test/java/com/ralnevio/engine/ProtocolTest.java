package com.ralnevio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.ads.AdHost;
import com.ralnevio.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * Reply codes that release the client; each request must get exactly one of these.
     */
    private static final List<Integer> RELEASING = Arrays.asList(1, 2, 3, 4, 5, 6, 100, 2000);

    @Test
    public void everyRequestGetsExactlyOneReplyThatFreesTheClient() throws Exception {
        StandIn.server();
        AdHost.start();
        AdService service = Robolectric.buildService(AdService.class).create().get();
        Messenger to = new Messenger(service.onBind(new Intent()));
        List<Integer> replies = new CopyOnWriteArrayList<Integer>();
        Messenger from = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(m.what)));
        // Each request kind is sent with the current protocol version, and idling after each send
        // lets its reply land before the next one goes.
        int[] requests = { 1, 2, 3, 4, 5, 6, 7, 8, 10 };
        for (int what : requests) {
            Message msg = Message.obtain(null, what);
            msg.replyTo = from;
            Bundle data = new Bundle();
            data.putInt("client_version", EngineConstants.serviceVersion);
            data.putString("url", "http://api.adserver.example/core/url?evt=1&pid=p");
            data.putString("sub_type", "DisplayList");
            msg.setData(data);
            to.send(msg);
            StandIn.idle();
        }
        long releasing = replies.stream().filter(RELEASING::contains).count();
        assertEquals(requests.length, releasing);

        // a client of another protocol version is told to restart the service
        Message old = Message.obtain(null, 3);
        old.replyTo = from;
        Bundle data = new Bundle();
        // One above the service's version, so the reply is 1000, which asks for a restart and must
        // not count as a release.
        data.putInt("client_version", EngineConstants.serviceVersion + 1);
        old.setData(data);
        to.send(old);
        StandIn.await(() -> replies.contains(1000));
        // The mismatched client gets no releasing reply, so the count stays at one per earlier
        // request.
        assertEquals(requests.length, replies.stream().filter(RELEASING::contains).count());
    }

    @Test
    public void theClientsQueueGivesTheHighestPriorityFirstAndKeepsItUntilAnswered() throws Exception {
        BlockingMessageQueue queue = new BlockingMessageQueue(5, new MessagePriorityComparator());
        Message low = Message.obtain(null, 3);
        Message high = Message.obtain(null, 10);
        // With arg1 set, high outranks low even though it is offered after it.
        high.arg1 = 1;
        queue.offerMessage(low);
        queue.offerMessage(high);
        assertSame(high, queue.takeMessage());
        // takeMessage leaves the head in place until it is removed, so a second take returns the
        // same message.
        assertSame(high, queue.takeMessage());
        queue.remove(high);
        assertSame(low, queue.takeMessage());
        // Low also stays queued after being taken.
        assertEquals(1, queue.size());

        BlockingMessageQueue empty = new BlockingMessageQueue(5, new MessagePriorityComparator());
        Thread waiter = new Thread(() -> {
            try {
                empty.takeMessage();
            } catch (InterruptedException e) {
                // ended below
            }
        });
        waiter.start();
        // The pause lets the waiter block on the empty queue; offering a message must then wake
        // it.
        Thread.sleep(200);
        assertTrue(waiter.isAlive());
        empty.offerMessage(low);
        waiter.join(2000);
        assertTrue(!waiter.isAlive());
    }
}
