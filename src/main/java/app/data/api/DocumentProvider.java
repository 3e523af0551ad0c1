/*
 * Declares one method that supplies a Document to callers.
 */
package app.data.api;

import app.data.api.model.Document;

public interface DocumentProvider {

    Document getDocument();
}
