/*
 * Holds one position type as public fields; toString gives the name alone, while getResultKey and
 * getId return the stored result key and position type id for BaseInterface callers.
 */
package com.welmerex.dailyreport.model;

public class PositionType implements BaseInterface
{
    private static final long serialVersionUID = -2519810143324553418L;

    public String positionTypeId;

    public String positionTypeCode;

    public String positionTypeName;

    public int resultKey;

    public String toString()
    {
        return positionTypeName;
    }

    @Override
    public int getResultKey()
    {
        return resultKey;
    }

    @Override
    public String getId()
    {
        return positionTypeId;
    }

}
