package com.selbero.azimov.services;

/**
 * The document manager that Product gives (Product.getDocumentManager); its requests come with
 * the documents feature.
 */
public class GetDocumentsRequest {

    public GetDocumentsRequest() {
    }
}
