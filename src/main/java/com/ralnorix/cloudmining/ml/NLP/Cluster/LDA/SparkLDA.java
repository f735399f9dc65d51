/*
 * Trains a Spark MLlib LDA topic model on selected JSON fields and keeps the results. run builds
 * an LDADocument from the input and a fresh LDAExport. startSparkLDA then checks the settings and
 * turns the corpus into id-keyed vectors. It trains with alpha as the document concentration and
 * beta as the topic concentration, and stores the topic mixtures, topic words and dictionary in
 * the LDAExport that the getters read. The getters need run to have finished, and the context is
 * closed at the end, so it cannot serve a second run.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.LDA;

import com.ralnorix.cloudmining.ml.NLP.Cluster.LDA.Function.MyLDAInputFunction;

import java.io.Serializable;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.clustering.DistributedLDAModel;
import org.apache.spark.mllib.clustering.LDA;
import org.apache.spark.mllib.linalg.Vector;

import scala.Tuple2;

/**
 * Spark LDA Main Class
 */
public class SparkLDA implements Serializable {

    /**
     * Transient because the anonymous PairFunction captures this serializable object, while the
     * context itself has to stay on the driver.
     */
    private transient JavaSparkContext sc;

    private int topicNum;
    private int iteration;
    private double beta;
    private double alpha;

    private LDADocument ldaDocument;
    private LDAExport ldaExport;

    public SparkLDA(JavaSparkContext sc,int valTopicNum,int valIteration,double valBeta,double valAlpha){
        this.sc=sc;
        this.topicNum=valTopicNum;
        this.iteration=valIteration;
        this.beta=valBeta;
        this.alpha=valAlpha;
    }

    public void run(JavaRDD dataFrame,String source,List<String> keys){
        ldaDocument=new LDADocument(dataFrame,source,keys);
        ldaExport=new LDAExport();
        startSparkLDA();
    }

    public List<List<String>> getTopicWords(){
        return ldaExport.getTopicWords();
    }

    public List<List<Double>> getTopicWordsValue(){
        return ldaExport.getTopicWordsValue();
    }

    public List<List<Double>> getTheta(){
        return ldaExport.getTheta();
    }




    private void startSparkLDA(){
        // An out-of-range value ends the whole JVM through System.exit(1) instead of throwing, so
        // a caller cannot catch it.
        if(this.topicNum<0||this.topicNum>100) {
            System.err.println("Topic Should Set From 1 To 100");
            System.exit(1);
        }

        if(this.iteration<0||this.iteration>300) {
            System.err.println("Iteration Should Set From 1 To 300");
            System.exit(1);
        }

        //to input docs
        JavaRDD<Vector> parsedData =sc.parallelize(ldaDocument.getCorpus());

        // Index documents with unique IDs
        JavaRDD<Tuple2<Long,Vector>> pairRDD=parsedData.zipWithIndex().map(new MyLDAInputFunction());
        // Re-wraps each tuple into a JavaPairRDD, the id-keyed input type that LDA.run accepts.
        JavaPairRDD<Long,Vector> input=pairRDD.mapToPair(new PairFunction<Tuple2<Long,Vector>,Long,Vector>(){
            @Override
            public Tuple2<Long,Vector> call(Tuple2<Long, Vector> longVectorTuple2) throws Exception {
                return new Tuple2<Long,Vector>(longVectorTuple2._1(),longVectorTuple2._2());
            }
        });

        // Cluster the documents into K topics using LDA
        DistributedLDAModel ldaModel = (DistributedLDAModel)new LDA().setK(this.topicNum).setDocConcentration(this.alpha).setTopicConcentration(this.beta).setMaxIterations(this.iteration).run(input);

        //Output topic distributions and topic words
        List<Tuple2<Long,Vector>> thetaList = ldaModel.javaTopicDistributions().collect();
        // With no argument, describeTopics returns every vocabulary term for each topic, sorted by
        // decreasing weight.
        Tuple2<int[], double[]>[] topicWordsTuple=ldaModel.describeTopics();

        ldaExport.setThetaList(thetaList);
        ldaExport.setWordsList(topicWordsTuple);
        ldaExport.setDictionary(ldaDocument.getDictionary());
        // Closing here also stops the context for any other code that shares sc.
        sc.close();
    }
}
