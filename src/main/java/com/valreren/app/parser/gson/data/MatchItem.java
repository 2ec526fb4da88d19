package com.valreren.app.parser.gson.data;

/**
 * One entry of "match_items" in the app-config reply:
 * {"id":"m1","name":"Investors","position":1,"updatedAt":1700000000000} (updatedAt epoch ms).
 */
public class MatchItem {
    public String id;
    public String name;
    public Integer position;
    public Long updatedAt;
}
