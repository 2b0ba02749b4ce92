/*
 * Produces a fresh 4456-element int table. The public entry point hands one array to thirty-nine
 * private helpers, and each helper copies one locally built chunk into its own slice of that
 * array. The slices sit back to back: a 10-element head at index 0, then thirty-eight 117-element
 * chunks starting at index 10 and stepping by 117. Since 10 + 38 × 117 = 4456, they fill the table
 * exactly, with no gaps or overlaps. Nothing is shared between calls, because each call allocates
 * and returns a new array.
 */
package com.zalsatec;

/**
 * Builds the 4456-entry key table, filled chunk by chunk at fixed offsets.
 */
public class mcKey {

    /**
     * Allocates the table, then runs every helper in index order. Because no two slices overlap,
     * the call order does not change the result. Every helper must still run, or its slice is left
     * as allocated.
     */
    public static int[] getMcKey(){
        // The length must equal the end of the last slice, 4339 + 117 = 4456. With a shorter
        // array, System.arraycopy in init38 throws an IndexOutOfBoundsException before the method
        // returns.
        int[] mKey = new int[4456];
        init0(mKey);
        init1(mKey);
        init2(mKey);
        init3(mKey);
        init4(mKey);
        init5(mKey);
        init6(mKey);
        init7(mKey);
        init8(mKey);
        init9(mKey);
        init10(mKey);
        init11(mKey);
        init12(mKey);
        init13(mKey);
        init14(mKey);
        init15(mKey);
        init16(mKey);
        init17(mKey);
        init18(mKey);
        init19(mKey);
        init20(mKey);
        init21(mKey);
        init22(mKey);
        init23(mKey);
        init24(mKey);
        init25(mKey);
        init26(mKey);
        init27(mKey);
        init28(mKey);
        init29(mKey);
        init30(mKey);
        init31(mKey);
        init32(mKey);
        init33(mKey);
        init34(mKey);
        init35(mKey);
        init36(mKey);
        init37(mKey);
        init38(mKey);
        // The caller gets the only reference to this newly built array, so changes it makes to the
        // array never reach later calls.
        return mKey;
    }

    /**
     * Head chunk, covering indices 0 through 9. It is the only chunk whose length differs from
     * 117.
     */
    private static void init0(int[] mKey)
    {
        int[] ints = new int[10];
        // The copy writes ints.length elements, so the local array's size sets how many slots this
        // helper fills. Resizing any chunk means shifting the offsets of all the helpers after it.
        System.arraycopy(ints,0,mKey,0,ints.length);
    }

    /**
     * First 117-element chunk, covering indices 10 through 126. Its offset of 10 is where the head
     * chunk ends.
     */
    private static void init1(int[] mKey){
        int[] ints2 = new int[117];
        System.arraycopy(ints2,0,mKey,10,ints2.length);
    }

    private static void init2(int[] mKey){
        int[] ints2 = new int[117];
        // The offset 127 = 10 + 117 follows the rule used by every later helper: chunk k starts at
        // 10 + (k − 1) × 117.
        System.arraycopy(ints2,0,mKey,127,ints2.length);
    }

    private static void init3(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,244,ints.length);
    }

    private static void init4(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,361,ints.length);
    }

    private static void init5(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,478,ints.length);
    }

    private static void init6(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,595,ints.length);
    }

    private static void init7(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,712,ints.length);
    }

    private static void init8(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,829,ints.length);
    }

    private static void init9(int[] mKey){
        int[] ints = new int[117];
        // Worked example of the offset rule for chunk 9: 10 + 8 × 117 = 946, so this slice spans
        // indices 946 through 1062.
        System.arraycopy(ints,0,mKey,946,ints.length);
    }

    private static void init10(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1063,ints.length);
    }

    private static void init11(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1180,ints.length);
    }

    private static void init12(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1297,ints.length);
    }

    private static void init13(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1414,ints.length);
    }

    private static void init14(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1531,ints.length);
    }

    private static void init15(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1648,ints.length);
    }

    private static void init16(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1765,ints.length);
    }

    private static void init17(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,1882,ints.length);
    }

    private static void init18(int[] mKey){
        int[] ints = new int[117];
        // Worked example for chunk 18: 10 + 17 × 117 = 1999, so this slice spans indices 1999
        // through 2115.
        System.arraycopy(ints,0,mKey,1999,ints.length);
    }

    private static void init19(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2116,ints.length);
    }

    private static void init20(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2233,ints.length);
    }

    private static void init21(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2350,ints.length);
    }

    private static void init22(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2467,ints.length);
    }

    private static void init23(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2584,ints.length);
    }

    private static void init24(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2701,ints.length);
    }

    private static void init25(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2818,ints.length);
    }

    private static void init26(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,2935,ints.length);
    }

    private static void init27(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3052,ints.length);
    }

    private static void init28(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3169,ints.length);
    }

    private static void init29(int[] mKey){
        int[] ints = new int[117];
        // Chunk 29 starts at 10 + 28 × 117 = 3286 and ends at index 3402, just before the offset
        // that init30 uses.
        System.arraycopy(ints,0,mKey,3286,ints.length);
    }

    private static void init30(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3403,ints.length);
    }

    private static void init31(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3520,ints.length);
    }

    private static void init32(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3637,ints.length);
    }

    private static void init33(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3754,ints.length);
    }

    private static void init34(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3871,ints.length);
    }

    private static void init35(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,3988,ints.length);
    }

    private static void init36(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,4105,ints.length);
    }

    private static void init37(int[] mKey){
        int[] ints = new int[117];
        System.arraycopy(ints,0,mKey,4222,ints.length);
    }

    /**
     * Last chunk. It must end exactly at the table's final index, 4455.
     */
    private static void init38(int[] mKey){
        int[] ints = new int[117];
        // 4339 = 10 + 37 × 117, so indices 4339 + 116 = 4455 are the last ones written, and the
        // copy fits within the 4456-element table with nothing to spare.
        System.arraycopy(ints,0,mKey,4339,ints.length);
    }

}
