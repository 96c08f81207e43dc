/*
 * Serializable model contract: each implementer supplies a string id, a display string and an
 * integer result key.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

public interface BaseInterface extends Serializable {

    public String getId();
    
    @Override
    public String toString();
    
    public int getResultKey();
}
