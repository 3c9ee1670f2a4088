/*
 * Task record whose identity is operation, type and subType. message, extra and payload are
 * carried along but play no part in equality or hashing. Because the fields are public, changing a
 * key field while the task sits in a hash collection strands it.
 */
package com.galmeto.meshow.model;

public final class ServerTask {
    public int operation;
    public int type;
    public int subType;
    public String message;
    public String extra;
    public Object payload;

    public ServerTask(int operation) {
        this.operation = operation;
    }

    public final boolean equals(Object anObject) {
        if (anObject instanceof ServerTask) {
            ServerTask o = (ServerTask) anObject;
            if (o.operation == operation && o.type == type && o.subType == subType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same three fields as equals, so equal tasks hash alike. For example, operation 1,
     * type 2 and subType 3 give (1*31+2)*31+3 = 1026.
     */
    public final int hashCode() {
        int result = operation;
        result = 31 * result + type;
        result = 31 * result + subType;
        return result;
    }

    /**
     * Shows only operation, so tasks that differ in type or subType print the same.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ServerTask:");
        sb.append("[");
        sb.append("operation=");
        sb.append(operation);
        sb.append("]");
        return sb.toString();
    }

}
