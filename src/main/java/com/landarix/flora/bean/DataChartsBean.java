/*
 * Holds the data for one chart view: a content string, a days array and fifteen Float series built
 * from temp, light, dwetness and two swetness groups, each with H, A and L variants. The size
 * constructor gives every array the same length and leaves each element null, so callers fill
 * slots by index and read them back through the getters. Beyond storage there is only a toString
 * that prints every array.
 */
package com.landarix.flora.bean;

import java.util.Arrays;

public class DataChartsBean {

    /**
     * Starts as an empty string rather than null, so toString prints content='' until setContent
     * is called.
     */
    String content = "";
    /**
     * The null initialisers here and on the Float fields are always replaced by the only
     * constructor, so a new bean never holds a null array unless a setter passes one in.
     */
    String[] days = null;

    Float[] tempH = null, tempA = null, tempL = null;
    Float[] lightH = null, lightA = null, lightL = null;
    Float[] dwetnessH = null, dwetnessA = null, dwetnessL = null;
    /**
     * The swetness series come in two sets, suffixed 1 and 2, each with its own H, A and L arrays,
     * which gives five triples and fifteen Float arrays in all.
     */
    Float[] swetnessH1 = null, swetnessA1 = null, swetnessL1 = null;
    Float[] swetnessH2 = null, swetnessA2 = null, swetnessL2 = null;

    /**
     * Allocates all sixteen arrays to size. Float is boxed, so every slot starts null rather than
     * 0, and readers must check a slot before unboxing it. Example: new DataChartsBean(7) gives
     * days and each series length 7, all null. Size 0 gives empty arrays, and a negative size
     * throws NegativeArraySizeException at the first allocation.
     */
    public DataChartsBean(int size){
        days = new String[size];
        tempH = new Float[size];
        tempA = new Float[size];
        tempL = new Float[size];
        lightH = new Float[size];
        lightA = new Float[size];
        lightL = new Float[size];
        dwetnessH = new Float[size];
        dwetnessA = new Float[size];
        dwetnessL = new Float[size];
        swetnessH1 = new Float[size];
        swetnessA1 = new Float[size];
        swetnessL1 = new Float[size];
        swetnessH2 = new Float[size];
        swetnessA2 = new Float[size];
        swetnessL2 = new Float[size];
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the stored array itself, so writes through it change this bean; every series getter
     * works the same way.
     */
    public String[] getDays() {
        return days;
    }

    /**
     * There is no length check, so a replacement array may differ in size from the rest. The
     * equal-length layout the constructor sets up then holds only if callers keep it.
     */
    public void setDays(String[] days) {
        this.days = days;
    }

    public Float[] getTempH() {
        return tempH;
    }

    public void setTempH(Float[] tempH) {
        this.tempH = tempH;
    }

    public Float[] getTempA() {
        return tempA;
    }

    public void setTempA(Float[] tempA) {
        this.tempA = tempA;
    }

    public Float[] getTempL() {
        return tempL;
    }

    public void setTempL(Float[] tempL) {
        this.tempL = tempL;
    }

    public Float[] getLightH() {
        return lightH;
    }

    public void setLightH(Float[] lightH) {
        this.lightH = lightH;
    }

    public Float[] getLightA() {
        return lightA;
    }

    public void setLightA(Float[] lightA) {
        this.lightA = lightA;
    }

    public Float[] getLightL() {
        return lightL;
    }

    public void setLightL(Float[] lightL) {
        this.lightL = lightL;
    }

    public Float[] getDwetnessH() {
        return dwetnessH;
    }

    public void setDwetnessH(Float[] dwetnessH) {
        this.dwetnessH = dwetnessH;
    }

    public Float[] getDwetnessA() {
        return dwetnessA;
    }

    public void setDwetnessA(Float[] dwetnessA) {
        this.dwetnessA = dwetnessA;
    }

    public Float[] getDwetnessL() {
        return dwetnessL;
    }

    public void setDwetnessL(Float[] dwetnessL) {
        this.dwetnessL = dwetnessL;
    }

    public Float[] getSwetnessH1() {
        return swetnessH1;
    }

    public void setSwetnessH1(Float[] swetnessH1) {
        this.swetnessH1 = swetnessH1;
    }

    public Float[] getSwetnessA1() {
        return swetnessA1;
    }

    public void setSwetnessA1(Float[] swetnessA1) {
        this.swetnessA1 = swetnessA1;
    }

    public Float[] getSwetnessL1() {
        return swetnessL1;
    }

    public void setSwetnessL1(Float[] swetnessL1) {
        this.swetnessL1 = swetnessL1;
    }

    public Float[] getSwetnessH2() {
        return swetnessH2;
    }

    public void setSwetnessH2(Float[] swetnessH2) {
        this.swetnessH2 = swetnessH2;
    }

    public Float[] getSwetnessA2() {
        return swetnessA2;
    }

    public void setSwetnessA2(Float[] swetnessA2) {
        this.swetnessA2 = swetnessA2;
    }

    public Float[] getSwetnessL2() {
        return swetnessL2;
    }

    public void setSwetnessL2(Float[] swetnessL2) {
        this.swetnessL2 = swetnessL2;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null array and for each empty slot, e.g. tempH=[null,
        // 21.5] when only index 1 is set.
        return "DataChartsBean{" +
                "content='" + content + '\'' +
                ", days=" + Arrays.toString(days) +
                ", tempH=" + Arrays.toString(tempH) +
                ", tempA=" + Arrays.toString(tempA) +
                ", tempL=" + Arrays.toString(tempL) +
                ", lightH=" + Arrays.toString(lightH) +
                ", lightA=" + Arrays.toString(lightA) +
                ", lightL=" + Arrays.toString(lightL) +
                ", dwetnessH=" + Arrays.toString(dwetnessH) +
                ", dwetnessA=" + Arrays.toString(dwetnessA) +
                ", dwetnessL=" + Arrays.toString(dwetnessL) +
                ", swetnessH1=" + Arrays.toString(swetnessH1) +
                ", swetnessA1=" + Arrays.toString(swetnessA1) +
                ", swetnessL1=" + Arrays.toString(swetnessL1) +
                ", swetnessH2=" + Arrays.toString(swetnessH2) +
                ", swetnessA2=" + Arrays.toString(swetnessA2) +
                ", swetnessL2=" + Arrays.toString(swetnessL2) +
                '}';
    }
}
