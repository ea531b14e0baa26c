/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

/**
 * What a request says about its client.
 */
public class ClientInfo {
    private String agent;

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }
}
