/*
 * Runs a producer/consumer demo on one shared counter. init sets the count to 1, then starts three
 * endless threads: two call consume and one calls produce. Both methods are synchronized on this
 * instance, so wait and notifyAll pass the monitor between those threads.
 */
package com.base.utils.test;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadTest {

    private final int MAX_PRODUCT = 10;
    private final int MIN_PRODUCT = 5;

    private AtomicInteger product = new AtomicInteger();

    public void init() {
        product.set(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    consume(1);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    consume(2);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    produce(1);
                }
            }
        }).start();


    }

    /**
     * Adds one to the count and wakes all waiting threads, then waits; the message after wait
     * prints only after another notifyAll or an interrupt.
     */
    public synchronized void produce(int cons) {
        int v = product.get();
        product.set(v + 1);
        System.out.println("生产者" + cons + "生产第" + product + "个产品.");
        notifyAll();
        try{
            wait();
            System.out.println("生产者" + cons + "等待消费中");
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Waits first, so each decrement needs a notifyAll from another thread; after an interrupt the
     * decrement still runs.
     */
    public synchronized void consume(int cons) {
        try {
            wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("消费者" + cons + "取走了第" + product + "个产品.");
        int v = product.get();
        product.set(v - 1);
        notifyAll();
    }


}
