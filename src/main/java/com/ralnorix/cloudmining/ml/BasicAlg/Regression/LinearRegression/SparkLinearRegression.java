/*
 * Trains Spark MLlib's LinearRegressionWithSGD with regularization 0.0 and returns the model.
 * formatInputData builds LabeledPoints either by reloading the source path as LibSVM, when the
 * first line contains a colon, or by parsing "label f1 f2 ..." lines. run then takes the step
 * size, iteration count, batch fraction and initial weights from the optional
 * SparkLinearRegressionContext. Without a context it uses step 1.0 and full batches, with the
 * iteration count from the second constructor.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression;

import java.io.Serializable;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.regression.LinearRegressionModel;
import org.apache.spark.mllib.regression.LinearRegressionWithSGD;
import org.apache.spark.mllib.util.MLUtils;

/**
 * 这个类就是linear regression 同时在这个类里面集成了许多的参数的模型
 */
public class SparkLinearRegression implements Serializable {


    private transient JavaSparkContext sc;

    private SparkLinearRegressionContext lrContext;
    /**
     * Read only when no context is given; the context constructor leaves it at 0.
     */
    private int numIterations;
    private LinearRegressionModel model;

    public SparkLinearRegression(JavaSparkContext sc, SparkLinearRegressionContext lrContext) {
        this.sc = sc;
        this.lrContext = lrContext;
    }

    public SparkLinearRegression(JavaSparkContext sc, int numIterations) {
        this.sc = sc;
        this.numIterations = numIterations;
    }

    public LinearRegressionModel run(JavaRDD dataFrame, String source) {
        //解析到RDD<LabeledPoint> 数据、将线性模型的数据全部输入到这个数据中
        JavaRDD<LabeledPoint> formatData = formatInputData(dataFrame, source);

        if (lrContext != null) {

            // 迭代次数，设置梯度下降的步长，mini的大小，初始参数

            int numIterations = lrContext.getNumIterations();
            double stepSize = lrContext.getStepSize();
            double miniBatchFraction;
            Vector initialWeights = null;

            //mini batch 比例为正数时才使用
            if (lrContext.getMiniBatchFraction() > 0) {

                miniBatchFraction = lrContext.getMiniBatchFraction();
                if (lrContext.getInitialWeights() != null) {

                    initialWeights = lrContext.getInitialWeights();
                    // The arguments are step size, iterations, regularization 0.0 and batch
                    // fraction.
                    model = new LinearRegressionWithSGD(stepSize, numIterations, 0.0, miniBatchFraction).run(formatData.rdd(), initialWeights);
                } else {
                    model = new LinearRegressionWithSGD(stepSize, numIterations, 0.0, miniBatchFraction).run(formatData.rdd());
                }
            } else {  //梯度下降走起
                // A fraction of zero or below falls back to full-batch training and ignores any
                // initial weights.
                model = new LinearRegressionWithSGD(stepSize, numIterations, 0.0, 1.0).run(formatData.rdd());
            }


        } else {
            //直接进入训练的模式
            model = new LinearRegressionWithSGD(1.0, numIterations, 0.0, 1.0).run(formatData.rdd());

        }

        return model;

    }

    /**
     * 我们需要将数据的按照特定的格式来工整的转化
     */
    protected JavaRDD<LabeledPoint> formatInputData(JavaRDD input, String source) {
        // The raw RDD is treated as holding text lines.
        JavaRDD<String> inputRDD = input;
        // Only the first line decides the format below, and first() throws on an empty RDD.
        JavaRDD<LabeledPoint> formatRDD = null;

        //判断第一个数据
        if (inputRDD.first().contains(":")) {

            // Reads the file at source again instead of using the contents of input.
            formatRDD = MLUtils.loadLibSVMFile(sc.sc(), source).toJavaRDD();
        } else {//不含冒号时直接按空白拆分解析

            formatRDD = inputRDD.map(new Function<String, LabeledPoint>() {
                @Override
                public LabeledPoint call(String s) throws Exception {

                    // "2.5 1 3" becomes label 2.5 with features (1, 3); leading whitespace gives
                    // an empty first token that makes parseDouble throw.
                    String[] line = s.split("\\s+");

                    //除第一维以后其余的维度的数据转化为double 类型
                    double[] arr = new double[line.length - 1];

                    //数据的内容应该从第1维开始的
                    for (int i = 0; i < arr.length; i++) {

                        arr[i] = Double.parseDouble(line[i + 1]);
                    }

                    return new LabeledPoint(Double.parseDouble(line[0]), Vectors.dense(arr));
                }
            });

        }


        return formatRDD;

    }


}
