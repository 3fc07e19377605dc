/*
 * Serves as one generic callback type for request results, image loads and video downloads, so a
 * single interface carries whichever step an implementer needs.
 */
package com.calnevel.assxqx4;

/**
 * Steps of an asynchronous piece of SDK work. Each implementer overrides only the steps it has.
 */
interface AdCallback<T> {
	default void start() {
	}

	default void execute() {
	}

	default void onResult(T result) {
	}

	default void download() {
	}

	default void onDownloaded(T result) {
	}

	default void onLoadStart() {
	}

	default void onImageReady(T image) {
	}
}
