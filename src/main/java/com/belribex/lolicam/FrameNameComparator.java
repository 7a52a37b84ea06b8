/*
 * Orders frame file names by the number after the first underscore, with ".wf" stripped. Names
 * that don't parse fall back to length, then lexical order.
 */
package com.belribex.lolicam;

import java.util.Comparator;

public final class FrameNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b){
        String nameA = (String) a ;
        String nameB = (String) b ;
        int result = 0 ;

        try{
            // Example: "frame_12.wf" becomes "frame_12", split index 1 is "12", giving 12. A name
            // with no underscore throws and takes the fallback.
            Integer numberA = Integer.parseInt((nameA.replace(".wf" , "")).split("_")[1]);
            Integer numberB = Integer.parseInt((nameB.replace(".wf" , "")).split("_")[1]);
            result = numberA - numberB;

        }catch (Exception e){
            // Shorter names come first, so "a9" sorts before "a10".
            if (nameA.length() < nameB.length()) {
                result = -1;
            } else if (nameA.length() > nameB.length()) {
                result = 1;
            } else {

                result = nameA.compareTo(nameB);

            }
        }

        return result ;
    }
}
