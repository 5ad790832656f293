/*
 * Names a hash map from string keys to string lists.
 */
package org.quavalin.kentekeninfo.api.responses

typealias MappingResponse = HashMap<String, List<String>>
