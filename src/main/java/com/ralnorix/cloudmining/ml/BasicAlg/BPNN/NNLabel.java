/*
 * Holds one sample's layer outputs by name, together with its target values, and lets a batch be
 * merged. union adds another label's matrices and targets into this one, and average divides them
 * by a count, which together give the batch mean. getLoss then returns the mean relative error of
 * the out layer's first row against the targets.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NNLabel implements Serializable{

    // layer outputs by layer name
    private Map<String,MyMatrix> output = new LinkedHashMap<>();
    private double[] realVal;
    /**
     * Set by getLoss as a side effect.
     */
    private double errorRate;

    public double[] getRealVal() {
        return realVal;
    }

    /**
     * Stores the array itself, so union and average change the caller's array in place.
     */
    public void setRealVal(double[] realVal) {
        this.realVal = realVal;
    }

    public void addMatrix(String name , MyMatrix matrix){
        output.put(name,matrix);
    }

    public MyMatrix getMatrix(String name){
        if(!output.containsKey(name)){
            System.out.println(" the layer name is not contained!");
            throw new IllegalArgumentException(" the layer name is not contained!");
        }
        return output.get(name);
    }
    public void union(NNLabel other){
        // Walks only this label's keys, and other must hold each of them or getMatrix throws.
        // Replacing the value of an existing key does not change the map's structure, so putting
        // during the key iteration is allowed.
        Set<String> keys = output.keySet();
        for(String key : keys){
            MyMatrix first = getMatrix(key);
            MyMatrix second = other.getMatrix(key);
            MyMatrix unionRes = first.add(second);
            output.put(key,unionRes);
        }
        // Both realVal arrays must be non-null, and other's must be at least as long as this one.
        for(int i=0;i<realVal.length;i++){
            realVal[i] += other.realVal[i];
        }
    }
    public void average(double size){
        for(String key : output.keySet()){
            MyMatrix m = output.get(key);
            MyMatrix matrix = m.div(size);
            output.put(key, matrix);
        }
        for(int i=0;i<realVal.length;i++){
            realVal[i] /= size;
        }
    }

    public double getLoss(){
        // three layers stored means the out layer is computed
        if(this.output.size() !=3){
            throw new IllegalArgumentException("sorry , outLayer is not calculated , " +
                    "the loss of predictVal and realVal can calculate !! ");
        }
        double[] predictVal = this.getMatrix("out").getRow(0);
        double sum = 0;
        for(int i=0;i<predictVal.length;i++){
            // Relative error per value: target 200 and prediction 180 give 20/200 = 0.1, while a
            // zero target gives Infinity or NaN.
            sum += Math.abs(realVal[i]-predictVal[i])/realVal[i];
        }
        errorRate = sum /predictVal.length;
        return errorRate;
    }
    @Override
    public String toString() {
        return output.toString()+ "\nrealVal: "+ Arrays.toString(realVal);
    }
}
