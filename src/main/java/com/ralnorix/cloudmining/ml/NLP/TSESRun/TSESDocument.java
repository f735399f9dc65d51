/*
 * Builds one text line per record of a string RDD by joining the values of chosen JSON keys, each
 * value preceded by a tab. The work runs eagerly in the constructor: readRDD maps every record and
 * collects the results into the driver-side list that getLineList returns.
 */
package com.ralnorix.cloudmining.ml.NLP.TSESRun;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对指定字段的值进行处理
 * 用于生成可以用于TSES摘要的同一性的数据
 */

public class TSESDocument implements Serializable {
    private List<String> lineList = new ArrayList<>();
    private List<String> selectKeys;
    private JavaRDD dataFrame;
    public TSESDocument(JavaRDD dataFrame, List<String> keys) {
        selectKeys = keys;
        this.dataFrame = dataFrame;
        readRDD();

    }
    public List<String> getLineList(){
        return lineList;
    }
    /**
     * A null record, or one that is not a JSON object, yields an empty string, so the list keeps
     * one entry per input record. Example: keys [title, body] on {"title":"a"} give "\ta", since
     * the absent body is skipped.
     */
    private void readRDD() {

        //对指定字段的值进行处理
        JavaRDD rdd = dataFrame.map(new Function<String, String>() {
            boolean errorFlag = false;
            JSONObject jsonObject = null;
            String keyString = "";
            @Override
            public String call(String s) {
                if (s == null) return "";

                // These fields live on the function object, which handles many records, so they
                // are reset on each call; without this one record's text or error flag would carry
                // into the next.
                errorFlag = false;
                keyString = "";
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    errorFlag = true;
                }
                if (!errorFlag) {
                    for(String key:selectKeys){
                        try {
                            // Each found key is appended with a tab before it; absent keys are
                            // skipped silently.
                            keyString += "\t"+jsonObject.getString(key);
                            System.out.println(keyString);
                        } catch (JSONException e) {
                        }
                    }
                }
                return keyString;
            }
        });
        // collect brings every line to the driver, so the list must fit in driver memory.
        lineList = rdd.collect();
    }

}
