package com.ralnorix.cloudmining.ml.NLP.KeyWordExtract;

import com.hankcs.hanlp.HanLP;

import java.io.Serializable;

import org.apache.spark.rdd.RDD;

/**
 * 关键词提取：HanLP的TextRank关键词
 */
public class KeywordExtractor implements Serializable {

    /**
     * Returns the n top TextRank keywords of all lines, joined by commas.
     */
    public String getKeyWord(RDD<String> lines, int n) {
        String document = String.join("\n", lines.toJavaRDD().collect());
        return String.join(",", HanLP.extractKeyword(document, n));
    }
}
