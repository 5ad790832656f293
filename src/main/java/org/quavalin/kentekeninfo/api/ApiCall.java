/*
 * Task skeleton that is both a Runnable and a two-argument callback: run calls onPreExecute and
 * then doInBackground, and the callback invoke passes the response and error to onPostExecute.
 */
package org.quavalin.kentekeninfo.api;

import com.github.kittinunf.fuel.core.FuelError;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class ApiCall<T> implements Function2<T, FuelError, Unit>, Runnable {
	@Override
	public void run () {
		onPreExecute ();
		doInBackground ();
	}

	@Override
	public Unit invoke (T response, FuelError fuelError) {
		onPostExecute (response, fuelError);
		return Unit.INSTANCE;
	}

	protected abstract void onPreExecute ();

	/** Wordt uitgevoerd in de callback */
	protected abstract void onPostExecute (T response, FuelError error);

	protected abstract void doInBackground ();
}
