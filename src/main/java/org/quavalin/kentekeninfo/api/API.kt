/*
 * Wraps the app's HTTP calls to its backend with Fuel, giving each endpoint a function that
 * reports back through a callback. Read endpoints turn request objects into query parameters and
 * go through getObject. The payment endpoints send a request object as a JSON body through
 * postObject. Both parse the reply with Gson into the type the caller chose and pass the result to
 * onResponse, which splits it into a value or an error before invoking the callback.
 */
package org.quavalin.kentekeninfo.api

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.gson.jsonBody
import com.github.kittinunf.fuel.gson.responseObject
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import org.quavalin.kentekeninfo.api.requests.EigenschappenRequest
import org.quavalin.kentekeninfo.api.requests.PayRequest
import org.quavalin.kentekeninfo.api.requests.PaymentStatusRequest
import org.quavalin.kentekeninfo.api.requests.RapportRequest
import org.quavalin.kentekeninfo.api.requests.VoertuigenRequest
import org.quavalin.kentekeninfo.api.responses.EigenschappenResponse
import org.quavalin.kentekeninfo.api.responses.KentekenResponse
import org.quavalin.kentekeninfo.api.responses.PayResponse
import org.quavalin.kentekeninfo.api.responses.PaymentMethodsResponse
import org.quavalin.kentekeninfo.api.responses.PaymentStatusResponse
import org.quavalin.kentekeninfo.api.responses.RapportResponse
import org.quavalin.kentekeninfo.api.responses.VoertuigenResponse
import org.quavalin.kentekeninfo.model.Mapping
import org.quavalin.kentekeninfo.model.PaymentIssuer
import org.quavalin.kentekeninfo.model.PaymentMethod
import org.quavalin.kentekeninfo.model.Rapport
import org.quavalin.kentekeninfo.tools.Formatter

class API {
    companion object {

        /**
         * JvmStatic lets Java call API.getKenteken directly. The functions without it are reached
         * from Java through API.Companion.
         */
        @JvmStatic
        fun getKenteken(kenteken: String, callback: (KentekenResponse?, FuelError?) -> Unit) {
            // The plate goes into the path as given, without the Formatter.encodeValue step that
            // getSuggesties uses.
            getObject<KentekenResponse>("/kenteken/$kenteken", null, callback)
        }

        @JvmStatic
        fun getEigenschappen(key: String, text: String?, selections: Map<String, List<String>>?, count: Int, callback: (EigenschappenResponse?, FuelError?) -> Unit) {
            val eigenschappenRequest = EigenschappenRequest(text, selections, count)
            getObject<EigenschappenResponse>("/eigenschappen/$key", eigenschappenRequest.parameters, callback)
        }

        @JvmStatic
        fun getSuggesties(text: String, callback: (VoertuigenResponse?, FuelError?) -> Unit) {
            // The text is encoded first and then followed by a literal asterisk. For example, text
            // "AB" becomes "/kentekens/" plus the encoded "AB" plus "*".
            getObject<VoertuigenResponse>(String.format("/kentekens/%s*", Formatter.encodeValue(text)), null, callback)
        }

        @JvmStatic
        fun getVoertuigen(selections: Map<String, List<String>>?, count: Int, callback: (VoertuigenResponse?, FuelError?) -> Unit) {
            val voertuigenRequest = VoertuigenRequest(selections, count)
            getObject<VoertuigenResponse>("/voertuigen", voertuigenRequest.parameters, callback)
        }

        fun getRapport(kenteken: String, selections: List<String>?, callback: (RapportResponse?, FuelError?) -> Unit) {
            val rapportRequest = RapportRequest(selections)
            getObject<RapportResponse>("/rapport/$kenteken", rapportRequest.parameters, callback)
        }

        fun pay(rapport: Rapport, paymentMethod: PaymentMethod, paymentIssuer: PaymentIssuer?, callback: (PayResponse?, FuelError?) -> Unit) {
            // Only products flagged selected are sent, and only by id. If none are selected, the
            // request carries an empty list.
            val products = rapport.products.filter { it.selected }.map { product -> product.id }
            val payRequest = PayRequest(rapport.kenteken, products, rapport.kilometerstand, paymentMethod.id, paymentIssuer?.id)
            postObject<PayResponse>("rapport/betaal", payRequest, callback)
        }

        /**
         * Both ids default to null, so a caller can pass just one of them by name and still supply
         * the callback as a trailing lambda.
         */
        fun paymentStatus(paymentId: String? = null, fileId: String? = null, callback: (PaymentStatusResponse?, FuelError?) -> Unit) {
            val paymentStatusRequest = PaymentStatusRequest(paymentId, fileId)
            postObject<PaymentStatusResponse>("rapport/betaalstatus", paymentStatusRequest, callback)
        }

        /**
         * The function is reified so that responseObject can build a Gson deserializer for the
         * concrete T, including generic types such as List<Mapping>. The callback is noinline
         * because it is captured in the response lambda. A null parameters list sends no query
         * string.
         */
        private inline fun <reified T : Any> getObject(path: String, parameters: List<Pair<String, Any?>>?, noinline callback: ((T?, FuelError?) -> Unit)) {
            Log.d("API", "getObject: $path, parameters: $parameters")
            path.httpGet(parameters).responseObject<T>(Gson()) { _, _, result -> onResponse(result, callback) }
        }

        private inline fun <reified T : Any> postObject(path: String, data: Any, noinline callback: ((T?, FuelError?) -> Unit)) {
            Log.d("API", "postObject: $path, data: $data")
            // Each call creates one Gson instance to serialize the body and another to parse the
            // reply.
            path.httpPost().jsonBody(data, Gson()).responseObject(Gson()) { _, _, result: Result<T, FuelError> -> onResponse(result, callback) }
        }

        private fun <T> onResponse(result: Result<T, FuelError>, callback: (T?, FuelError?) -> Unit) {
            // Destructuring a Result yields the value and the error, and only one of the two is
            // non-null. The callback therefore gets either a response or an error.
            val (response, error) = result
            // The stack trace is printed before the callback runs, so every failure is logged even
            // if the caller ignores it.
            error?.printStackTrace()
            callback.invoke(response, error)
        }

        @JvmStatic
        fun getMapping(callback: (List<Mapping>?, FuelError?) -> Unit) {
            // The reified call keeps the element type, so each entry is parsed as a Mapping.
            getObject<List<Mapping>>("/mapping", null, callback)
        }

        fun getPaymentMethods(callback: (PaymentMethodsResponse?, FuelError?) -> Unit) {
            getObject<PaymentMethodsResponse>("/rapport/betaalmethodes", null, callback)
        }
    }
}
