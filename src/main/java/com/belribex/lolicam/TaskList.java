/*
 * A list of TaskItem objects that forwards each List operation to its internal items list and
 * carries a unique string id from a shared counter. getResults hands the whole list to
 * TaskItem.executeAll and returns its TaskInfo results. Listener is a marker type, and
 * ProgressListener reports progress against a total for a given TaskList.
 */
package com.belribex.lolicam;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskList extends AbstractList<TaskItem> {
  /**
   * Shared by all instances. incrementAndGet makes the first id "1" and the next "2", and ids stay
   * distinct across threads.
   */
  public static AtomicInteger sIdCounter = new AtomicInteger();

  public Handler handler;
  public int count = 0;
  public String label;
  public List<Listener> listeners;
  public List<TaskItem> items = new ArrayList<>();
  public final String uniqueId = Integer.valueOf(sIdCounter.incrementAndGet()).toString();

  public TaskList(Collection<TaskItem> tasks) {
    this.listeners = new ArrayList<>();
    this.items = new ArrayList<>(tasks);
  }

  /**
   * Arrays.asList gives a fixed-size view over the array. add and remove on a list built here
   * throw UnsupportedOperationException, while set writes through to the passed array.
   */
  public TaskList(TaskItem... tasks) {
    this.listeners = new ArrayList<>();
    this.items = Arrays.asList(tasks);
  }

  @Override public void add(int index, TaskItem object) {
    items.add(index, object);
  }

  @Override public final void clear() {
    items.clear();
  }

  @Override public final TaskItem get(int index) {
    return items.get(index);
  }

  @Override public TaskItem remove(int index) {
    return items.remove(index);
  }

  @Override public TaskItem set(int index, TaskItem object) {
    return items.set(index, object);
  }

  @Override public final int size() {
    return items.size();
  }

  public final List<TaskInfo> getResults() {
    return TaskItem.executeAll(this);
  }

  public final String getUniqueId() {
    return uniqueId;
  }

  @Override public boolean add(TaskItem object) {
    return items.add(object);
  }

  public interface Listener {}

  public interface ProgressListener extends Listener {
    void onProgress(TaskList task, long progress, long total);
  }
}
