/*
 * Tracks server model updates in flight. A start method builds a job, registers it in the shared
 * UpdateJobRegistry under a key made from the job id and a property or task name, and broadcasts a
 * will-begin intent. The matching finish method removes that key and broadcasts a did-finish
 * intent. Both intents carry the job id and either the property name or the task name, so a
 * listener can pair a begin with its finish.
 */
package j.b.a.h.cache;

import android.content.Intent;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;
import me.velvilio.velvilio.R;

public class ServerModelUpdateJob {
    public String jobId;
    public String propertyName;
    public String taskName;
    public String key;

    public ServerModelUpdateJob() {}

    /**
     * Starting again with the same id and property name replaces the earlier registry entry, since
     * the registry is a HashMap.
     */
    public static ServerModelUpdateJob startPropertyUpdate(String jobId, String propertyName) {
        ServerModelUpdateJob job = new ServerModelUpdateJob();
        job.jobId = jobId;
        job.propertyName = propertyName;
        job.key = propertyKey(jobId, propertyName);
        UpdateJobRegistry.getInstance().put(job.key, job);
        Intent willBeginIntent = ParseCloud.createIntentById(R.string.KCServerModelUpdateJobWillBeginNotification);
        willBeginIntent.putExtra("serverModelUpdateJobId", job.jobId);
        willBeginIntent.putExtra("serverModelUpdateJobPropertyName", job.propertyName);
        ParseCloud.broadcastLocal(willBeginIntent);
        return job;
    }

    public static ServerModelUpdateJob startTaskUpdate(String jobId, String taskName) {
        ServerModelUpdateJob job = new ServerModelUpdateJob();
        job.jobId = jobId;
        job.taskName = taskName;
        job.key = taskKey(jobId, taskName);
        UpdateJobRegistry.getInstance().put(job.key, job);
        Intent willBeginIntent = ParseCloud.createIntentById(R.string.KCServerModelUpdateJobWillBeginNotification);
        willBeginIntent.putExtra("serverModelUpdateJobId", job.jobId);
        willBeginIntent.putExtra("serverModelUpdateJobTaskName", job.taskName);
        ParseCloud.broadcastLocal(willBeginIntent);
        return job;
    }

    /**
     * Built exactly like taskKey, so a property and a task with the same name under one job id
     * produce the same key.
     */
    public static String propertyKey(String jobId, String propertyName) {
        return ToStringHelper.concat(jobId, ".", propertyName);
    }

    public static String taskKey(String jobId, String taskName) {
        return ToStringHelper.concat(jobId, ".", taskName);
    }

    /**
     * Only startPropertyUpdate sets propertyName, so call this on jobs from that method; a task
     * job would send a null property name.
     */
    public void finishPropertyUpdate() {
        UpdateJobRegistry.getInstance().remove(this.key);
        Intent didFinishIntent = ParseCloud.createIntentById(R.string.KCServerModelUpdateJobDidFinishNotification);
        didFinishIntent.putExtra("serverModelUpdateJobId", this.jobId);
        didFinishIntent.putExtra("serverModelUpdateJobPropertyName", this.propertyName);
        ParseCloud.broadcastLocal(didFinishIntent);
    }

    /**
     * Pairs with startTaskUpdate, reusing the key stored then to remove the entry.
     */
    public void finishTaskUpdate() {
        UpdateJobRegistry.getInstance().remove(this.key);
        Intent didFinishIntent = ParseCloud.createIntentById(R.string.KCServerModelUpdateJobDidFinishNotification);
        didFinishIntent.putExtra("serverModelUpdateJobId", this.jobId);
        didFinishIntent.putExtra("serverModelUpdateJobTaskName", this.taskName);
        ParseCloud.broadcastLocal(didFinishIntent);
    }
}
