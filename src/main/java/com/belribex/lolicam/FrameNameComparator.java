package com.belribex.lolicam;

import java.util.Comparator;

/**
 * Orders names like "x_2.wf" before "x_10.wf" by the number after the first underscore.
 */
public final class FrameNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b){
        String sa = (String) a ;
        String sb = (String) b ;
        int v = 0 ;

        try{
            Integer ia = Integer.parseInt((sa.replace(".wf" , "")).split("_")[1]);
            Integer ib = Integer.parseInt((sb.replace(".wf" , "")).split("_")[1]);
            v = ia - ib;

        }catch (Exception e){
            // If either name fails to parse, the shorter name comes first; otherwise names compare
            // as strings.
            if (sa.length() < sb.length()) {
                v = -1;
            } else if (sa.length() > sb.length()) {
                v = 1;
            } else {

                v = sa.compareTo(sb);

            }
        }

        return v ;
    }
}
