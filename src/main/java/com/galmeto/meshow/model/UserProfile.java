/*
 * Serializable value object of ten strings held in field1 through field10 and exposed through
 * named getters and setters. equals compares all ten, with null counting as equal to null, and
 * hashCode mixes the same ten, so profiles with matching strings act as the same key. Setters
 * change fields that feed hashCode, so a profile changed while stored in a HashSet or used as a
 * HashMap key no longer hashes to where it was put.
 */
package com.galmeto.meshow.model;

import java.io.Serializable;

public final class UserProfile implements Serializable {

    /**
     * The accessors map as follows: field1 userId, field2 orderId, field3 orderIdRule, field4
     * currency, field5 amount, field6 orderType, field7 productName, field8 showRiskInfo, field9
     * riskRule, field10 passUserId.
     */
    private String field1;

    private String field2;

    private String field3;

    private String field4;

    private String field5;

    private String field6;

    private String field7;

    private String field8;

    private String field9;

    private String field10;

    public final String getUserId() {
        return field1;
    }

    public final void setUserId(String field1) {
        this.field1 = field1;
    }

    public final String getOrderId() {
        return field2;
    }

    public final void setOrderId(String field2) {
        this.field2 = field2;
    }

    public final String getOrderIdRule() {
        return field3;
    }

    public final void setOrderIdRule(String field3) {
        this.field3 = field3;
    }

    public final String getCurrency() {
        return field4;
    }

    public final void setCurrency(String field4) {
        this.field4 = field4;
    }

    public final String getAmount() {
        return field5;
    }

    public final void setAmount(String field5) {
        this.field5 = field5;
    }

    public final String getOrderType() {
        return field6;
    }

    public final void setOrderType(String field6) {
        this.field6 = field6;
    }

    public final String getProductName() {
        return field7;
    }

    public final void setProductName(String field7) {
        this.field7 = field7;
    }

    public final String getShowRiskInfo() {
        return field8;
    }

    public final void setShowRiskInfo(String field8) {
        this.field8 = field8;
    }

    public final String getRiskRule() {
        return field9;
    }

    public final void setRiskRule(String field9) {
        this.field9 = field9;
    }

    public final String getPassUserId() {
        return field10;
    }

    public final void setPassUserId(String field10) {
        this.field10 = field10;
    }

    @Override
    public final int hashCode() {
        // Starts at 31. Each step multiplies by 31 and adds one field's hash, or 0 for null, in
        // the order field8, 2, 1, 5, 6, 3, 4, 10, five zero steps, then 9, 7 and a last zero step.
        // With every field null the result is 31 to the 17th power, wrapped by int overflow.
        final int prime = 31;
        int result = 31;
        result = prime * result + ((field8 == null) ? 0 : field8.hashCode());
        result = prime * result + ((field2 == null) ? 0 : field2.hashCode());
        result = prime * result + ((field1 == null) ? 0 : field1.hashCode());
        result = prime * result + ((field5 == null) ? 0 : field5.hashCode());
        result = prime * result + ((field6 == null) ? 0 : field6.hashCode());
        result = prime * result + ((field3 == null) ? 0 : field3.hashCode());
        result = prime * result + ((field4 == null) ? 0 : field4.hashCode());
        result = prime * result + ((field10 == null) ? 0 : field10.hashCode());
        // Zero steps still multiply by 31, so adding, removing or moving one changes every hash
        // this method produces.
        result = prime * result + 0;
        result = prime * result + 0;
        result = prime * result + 0;
        result = prime * result + 0;
        result = prime * result + 0;
        result = prime * result + ((field9 == null) ? 0 : field9.hashCode());
        result = prime * result + ((field7 == null) ? 0 : field7.hashCode());
        result = prime * result + 0;

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes; since UserProfile is final, only UserProfile instances pass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserProfile other = (UserProfile) obj;
        // Each field follows the same rule: null matches only null, and otherwise String.equals
        // decides, which is case-sensitive ("Y" does not match "y").
        if (field8 == null) {
            if (other.field8 != null) {
                return false;
            }
        } else if (!field8.equals(other.field8)) {
            return false;
        }
        if (field2 == null) {
            if (other.field2 != null) {
                return false;
            }
        } else if (!field2.equals(other.field2)) {
            return false;
        }
        if (field1 == null) {
            if (other.field1 != null) {
                return false;
            }
        } else if (!field1.equals(other.field1)) {
            return false;
        }
        if (field5 == null) {
            if (other.field5 != null) {
                return false;
            }
        } else if (!field5.equals(other.field5)) {
            return false;
        }
        if (field6 == null) {
            if (other.field6 != null) {
                return false;
            }
        } else if (!field6.equals(other.field6)) {
            return false;
        }
        if (field3 == null) {
            if (other.field3 != null) {
                return false;
            }
        } else if (!field3.equals(other.field3)) {
            return false;
        }
        if (field4 == null) {
            if (other.field4 != null) {
                return false;
            }
        } else if (!field4.equals(other.field4)) {
            return false;
        }
        if (field10 == null) {
            if (other.field10 != null) {
                return false;
            }
        } else if (!field10.equals(other.field10)) {
            return false;
        }
        if (field9 == null) {
            if (other.field9 != null) {
                return false;
            }
        } else if (!field9.equals(other.field9)) {
            return false;
        }
        if (field7 == null) {
            if (other.field7 != null) {
                return false;
            }
        } else if (!field7.equals(other.field7)) {
            return false;
        }

        // Reached only when all ten fields match.
        return true;
    }
}
