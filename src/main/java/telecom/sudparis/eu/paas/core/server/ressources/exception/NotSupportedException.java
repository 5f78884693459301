/*
 * Throwing this from a resource method makes Jersey answer HTTP 501.
 */
package telecom.sudparis.eu.paas.core.server.ressources.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Answers 501 Not Implemented, with the message as its body.
 */
public class NotSupportedException extends WebApplicationException {

	private static final long serialVersionUID = 1L;
	private static final int NOT_IMPLEMENTED = 501;

	public NotSupportedException() {
		super(NOT_IMPLEMENTED);
	}

	/**
	 * The message becomes the plain-text body; the no-argument form sends 501 with no body.
	 */
	public NotSupportedException(String message) {
		super(Response.status(NOT_IMPLEMENTED).entity(message).type(MediaType.TEXT_PLAIN).build());
	}
}
