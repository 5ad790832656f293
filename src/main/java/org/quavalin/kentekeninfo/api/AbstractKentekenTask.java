/*
 * Fetches vehicle data for one stored plate and writes it to that plate's database row. run calls
 * doInBackground, which passes this object to API.getKenteken as the callback. invoke then stores
 * merk, model, soort and the whole response as JSON under kenteken_id before handing over to the
 * base class.
 */
package org.quavalin.kentekeninfo.api;

import com.github.kittinunf.fuel.core.FuelError;
import com.google.gson.Gson;

import kotlin.Unit;

import org.quavalin.kentekeninfo.api.responses.KentekenResponse;
import org.quavalin.kentekeninfo.database.DbHandler;

public abstract class AbstractKentekenTask extends ApiCall<KentekenResponse> {

	private final DbHandler handler;

	private final long kenteken_id;
	private final String kenteken;

	public AbstractKentekenTask (DbHandler handler, long kenteken_id, String kenteken) {
		super ();

		this.handler = handler;

		this.kenteken_id = kenteken_id;
		this.kenteken = kenteken;
	}

	@Override
	protected void doInBackground () {
		API.getKenteken (kenteken, this);
	}

	@Override
	public Unit invoke (KentekenResponse response, FuelError fuelError) {
		if (response != null) {
			try {
				handler.setMerk (kenteken_id, response.getMerk ());
				handler.setModel (kenteken_id, response.getModel ());
				handler.setSoort (kenteken_id, response.getSoort ());

				Gson gson = new Gson ();
				String jsonString = gson.toJson (response);

				handler.setData (kenteken_id, jsonString);
			}
			catch (Exception e) {}
		}

		// This runs even when response is null, so onPostExecute still receives the error.
		return super.invoke (response, fuelError);
	}
}
