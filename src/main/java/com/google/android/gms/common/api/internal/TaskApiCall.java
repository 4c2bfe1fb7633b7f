/*
 * Describes one API call that GoogleApi runs. It holds the features the service must offer,
 * whether a missing feature still lets the call run, and the action invoked with the connected
 * client and the task's completion source. It is built through Builder, which defaults to no
 * required features with auto-resolve on.
 */
package com.google.android.gms.common.api.internal;

import play.common.Feature;
import play.internal.TaskAction;
import play.tasks.TaskCompletionSource;

/**
 * An API call: the features the service must offer, whether missing ones may be resolved, and
 * the action that does the work.
 */
public final class TaskApiCall {
	private final Feature[] features;
	private final boolean autoResolveMissingFeatures;
	private final TaskAction action;

	private TaskApiCall(Builder builder) {
		features = builder.features;
		autoResolveMissingFeatures = builder.autoResolveMissingFeatures;
		action = builder.action;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Feature[] getFeatures() {
		return features;
	}

	public boolean shouldAutoResolveMissingFeatures() {
		return autoResolveMissingFeatures;
	}

	/**
	 * GoogleApi.execute catches any RuntimeException thrown here and sets it on the source.
	 */
	public void run(Object client, TaskCompletionSource<?> source) {
		action.accept(client, source);
	}

	public static final class Builder {
		private Feature[] features = new Feature[0];
		private boolean autoResolveMissingFeatures = true;
		/**
		 * Stays null until run(...) is called on the builder; the built call needs it to do any
		 * work.
		 */
		private TaskAction action;

		private Builder() {
		}

		public Builder setFeatures(Feature... features) {
			// The varargs array is kept as given, without copying.
			this.features = features;
			return this;
		}

		public Builder setAutoResolveMissingFeatures(boolean autoResolveMissingFeatures) {
			this.autoResolveMissingFeatures = autoResolveMissingFeatures;
			return this;
		}

		public Builder run(TaskAction action) {
			this.action = action;
			return this;
		}

		public TaskApiCall build() {
			return new TaskApiCall(this);
		}
	}
}
