package com.ralnorix.cloudmining.ml.NLP.AbstractExtract.TSES_Util;

import com.hankcs.hanlp.HanLP;

import java.io.Serializable;

import org.apache.spark.rdd.RDD;

/**
 * 摘要提取：HanLP的TextRank句子
 */
public class TSES_Sentence implements Serializable {

    /**
     * Returns the n top TextRank sentences of all lines, joined by commas.
     */
    public String getSummary(RDD<String> lines, int n) {
        String document = String.join("\n", lines.toJavaRDD().collect());
        return String.join(",", HanLP.extractSummary(document, n));
    }
}
