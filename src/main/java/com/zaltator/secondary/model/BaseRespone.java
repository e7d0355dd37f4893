package com.zaltator.secondary.model;

import java.io.Serializable;

/**
 * Base of every reply body that BaseRequest parses: the "body" of [{"code","msg","body"}], read by
 * Gson into the request's own subclass. Subclasses travel in Intents, hence Serializable.
 */
public class BaseRespone implements Serializable {
}
