/*
 * An exhibitor list response: a plain ArrayList of items that is also a ResponseInterface.
 */
package com.valreren.app.next.exhibitor.response;

import com.valreren.app.next.response.ResponseInterface;

import java.util.ArrayList;

public class ExhibitorListResponse extends ArrayList<ExhibitorResponseItem> implements ResponseInterface {
}
