/*
 * Lazily builds one shared DbAdapter for the QuadaVan database at version 9 with the create
 * statements. On the main thread it is built inline; on any other thread it is built on a new
 * thread that runs its own Looper while the caller waits for the field to be set.
 */
package com.quadavan.database;

import android.content.Context;
import android.os.Looper;

import com.quadavan.utils.BKUtilLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DatabaseProvider implements SchemaDefinitions {

	private static volatile DbAdapter instance = null;

	public static synchronized DbAdapter getInstance(final Context context) {
		if (instance == null) {
			// Only the first call builds; the method is synchronized, so later callers get the
			// same instance.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				instance = new DbAdapter(context, "QuadaVan", 9, CREATE_STATEMENTS);
			} else {
				final Lock lock = new ReentrantLock();
				final Condition condition = lock.newCondition();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						BKUtilLogger.showInfoLog("bk_test","startTime before init::"+System.currentTimeMillis());
						instance = new DbAdapter(context, "QuadaVan", 9, CREATE_STATEMENTS);
						BKUtilLogger.showInfoLog("bk_test","startTime after init::"+System.currentTimeMillis());
						new Thread(new Runnable() {
							@Override
							public void run() {
								lock.lock();
								try {
									condition.signalAll();
									BKUtilLogger.showInfoLog("bk_test","startTime after signal::"+System.currentTimeMillis());
								} finally {
									lock.unlock();
								}

							}
						}, "testing..").start();

						// Looper.loop blocks, so the initializer thread stays alive running its
						// message queue after construction.
						Looper.loop();
					}
				}, "BKAdapter Initializer").start();
				if (instance == null) {
					try {
						lock.lock();
						// Each 500 ms timed wait rechecks instance, so a signal sent before the
						// wait starts is not lost; the loop ends only when instance is set or the
						// wait is interrupted.
						while (instance == null)
							condition.await(500, TimeUnit.MILLISECONDS);
						BKUtilLogger.showInfoLog("bk_test","still bkAdapter not initialized::"+System.currentTimeMillis());
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						lock.unlock();
						BKUtilLogger.showInfoLog("bk_test","endTime::"+System.currentTimeMillis());
					}

					// Reached with null only after an interruption.
					if (instance == null)
						BKUtilLogger.showErrorLog("bk_test","unable to initalize adapter in non-ui thread");
				}

			}
		}
		return instance;

	}

}
