/*
 * Mutable holder that pairs a thread count with a summary text and a list of thread names; nothing
 * here checks that the count matches the size of the list.
 */
package at.allaza.util;

import java.util.List;

/**
 * Stores a thread counter, a summary text and the names of the involved threads.
 */
public class ThreadStatus {
    private int threadCounter;
    private String summary;
    private List<String> threadNameList;

    public ThreadStatus(int threadCounter, String text, List<String> threadNameList) {
        this.threadCounter = threadCounter;
        this.summary = text;
        // The list is kept by reference, so later changes made through the caller's list or
        // through getThreadNameList also show up here and in toString.
        this.threadNameList = threadNameList;
    }

    public int getThreadCounter() {
        return this.threadCounter;
    }

    public void setThreadCounter(int threadCounter) {
        this.threadCounter = threadCounter;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getThreadNameList() {
        return this.threadNameList;
    }

    public void setThreadNameList(List<String> threadNameList) {
        this.threadNameList = threadNameList;
    }

    @Override
    public String toString() {
        return "ThreadStatus{" +
                "threadCounter=" + threadCounter +
                ", summary='" + summary + '\'' +
                ", threadNameList=" + threadNameList +
                '}';
    }
}
