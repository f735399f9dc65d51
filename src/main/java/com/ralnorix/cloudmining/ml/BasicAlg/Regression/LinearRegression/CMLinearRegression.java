/*
 * Fits y ≈ w·x + b by mini-batch gradient descent on Spark. formatData parses "label f1 f2 ..."
 * lines, appends a constant 1 to each feature vector and sets numFeature, so the intercept is
 * learned as the last weight. initWeights and every later vector size depend on numFeature, so
 * formatData must run first. Each iteration broadcasts the current weights into bcWeights, samples
 * a batch, averages gradient and loss in computeGradient, takes a shrinking step in updateWeights
 * and stops early once isConvergence holds. After the loop, run splits the result into weights and
 * intercept for predict.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Regression.LinearRegression;

import java.io.Serializable;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.mllib.linalg.BLAS;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

import scala.Tuple2;
import scala.Tuple3;

public class CMLinearRegression implements Serializable {


    private transient JavaSparkContext sc;

    private int numIteration;

    private double stepSize;

    private double miniBatchFraction;

    private Vector initialWeights;

    /**
     * Feature count without the appended constant; it stays 0 until formatData runs.
     */
    private int numFeature;

    //设置收敛标准
    double convergenceTol = 0.001;

    //weights参数的更新
    private Vector weights;

    //截距
    private double intercept;

    /**
     * Mean loss of the most recent batch, overwritten every iteration.
     */
    double loss = 0.0;

    /**
     * Kept in a field because the anonymous aggregator in computeGradient reads it through the
     * enclosing instance; it must be assigned before computeGradient is called.
     */
    Broadcast bcWeights;


    public CMLinearRegression(JavaSparkContext sc, int numIteration, double stepSize, double miniBatchFraction, Vector initialWeights) {
        this.sc = sc;
        this.numIteration = numIteration;
        this.stepSize = stepSize;
        this.miniBatchFraction = miniBatchFraction;
        this.initialWeights = initialWeights;

    }

    public CMLinearRegression(JavaSparkContext sc, int numIteration, double stepSize, double miniBatchFraction) {
        this.sc = sc;
        this.numIteration = numIteration;
        this.stepSize = stepSize;
        this.miniBatchFraction = miniBatchFraction;
    }

    public CMLinearRegression(JavaSparkContext sc, int numIteration) {
        // Step size 1 and fraction 1, so every iteration samples the whole data set.
        this(sc, numIteration, 1, 1);
    }


    public void run(JavaRDD rdd) throws Exception {

        //首先将原始的数据格式化
        JavaPairRDD<Double, Vector> trainingData = formatData(rdd);


        //初始化参数
        Vector thisWeightWithIntercept = initWeights();
        // If numIteration is below 1 the loop never runs, and these zeros become the final weights
        // and intercept.
        Vector newWeightsWithIntercept = Vectors.zeros(numFeature + 1);
        // Starts at 1 because updateWeights divides by its square root; each pass re-broadcasts
        // the weights and keeps each element with probability miniBatchFraction under a fresh
        // seed, and an empty sample makes computeGradient throw.
        int thisIteration = 1;

        //这里不断的更新迭代参数
        while (thisIteration <= numIteration) {
            //更新广播参数
            bcWeights = sc.broadcast(thisWeightWithIntercept);
            //采样出本次迭代的小批量数据
            JavaPairRDD<Double, Vector> thisTrainingData = trainingData.sample(false, miniBatchFraction);

            //计算梯度和损失
            Tuple2<Vector, Double> gradientAndLoss = computeGradient(thisTrainingData);
            Vector gradient = gradientAndLoss._1();
            loss = gradientAndLoss._2();

            //更新
            newWeightsWithIntercept = updateWeights(thisWeightWithIntercept, gradient, thisIteration);


            //收敛问题
            if (isConvergence(thisWeightWithIntercept, newWeightsWithIntercept)) {
                // Exits with newWeightsWithIntercept already holding this iteration's update,
                // which is what gets split below.
                break;
            }

            thisWeightWithIntercept = newWeightsWithIntercept;
            thisIteration++;

        }

        //线性回归主要求解的因子,
        // y=f(x)=w1*x1 +w2*x2 +w3*x3.......
        //从这里的weight数据里面来取得最后的权重信息
        intercept = newWeightsWithIntercept.toArray()[numFeature];
        // The leading numFeature components are the feature weights; the last one, taken as
        // intercept, belongs to the appended constant 1.0.
        double weightArr[] = new double[numFeature];
        double[] newWeightsArr = newWeightsWithIntercept.toArray();

        for (int i = 0; i < weightArr.length; i++) {
            weightArr[i] = newWeightsArr[i];
        }

        //只取其中的参数分量，截距是多余的
        weights = Vectors.dense(weightArr);


    }

    //初始化参数
    public Vector initWeights() {
        // Copies the given weights into the leading slots and sets the intercept slot to 0; the
        // given vector may hold at most numFeature entries, or arr is overrun.
        if (initialWeights != null) {
            double[] weights = initialWeights.toDense().values();
            double[] arr = new double[numFeature + 1];

            int i;
            for (i = 0; i < weights.length; i++) {
                arr[i] = weights[i];
            }

            arr[i] = 0;

            return Vectors.dense(arr);
        }

        return Vectors.zeros(numFeature + 1);
    }

    public Tuple2<Vector, Double> computeGradient(JavaPairRDD<Double, Vector> trainingData) throws Exception {
        // For each record, with diff = w·x − y, adds diff·x to the gradient sum, diff²/2 to the
        // loss and 1 to the count; w = (1, 0), x = (2, 1), y = 1 gives diff 1, gradient (2, 1) and
        // loss 0.5.
        Tuple3<Vector, Double, Long> result = trainingData.treeAggregate(
                new Tuple3<Vector, Double, Long>(Vectors.zeros(numFeature + 1), 0.0, 0L),
                new Function2<Tuple3<Vector, Double, Long>, Tuple2<Double, Vector>, Tuple3<Vector, Double, Long>>() {
                    @Override
                    public Tuple3<Vector, Double, Long> call(Tuple3<Vector, Double, Long> vectorDoubleLongTuple3, Tuple2<Double, Vector> doubleVectorTuple2) throws Exception {

                        Vector thisWeight = (Vector) bcWeights.value();
                        double diff = BLAS.dot(thisWeight, doubleVectorTuple2._2()) - doubleVectorTuple2._1();

                        // Copies the accumulator so the shared zero value is not changed in place.
                        Vector y = vectorDoubleLongTuple3._1().copy();

                        //y=diff*x+y
                        BLAS.axpy(diff, doubleVectorTuple2._2(), y);

                        double loss = diff * diff / 2;

                        return new Tuple3<Vector, Double, Long>(y, loss + vectorDoubleLongTuple3._2(), vectorDoubleLongTuple3._3() + 1);
                    }
                },
                new Function2<Tuple3<Vector, Double, Long>, Tuple3<Vector, Double, Long>, Tuple3<Vector, Double, Long>>() {
                    @Override
                    public Tuple3<Vector, Double, Long> call(Tuple3<Vector, Double, Long> vectorDoubleLongTuple3, Tuple3<Vector, Double, Long> vectorDoubleLongTuple32) throws Exception {
                        // Adds the first partial gradient into the second one's vector and reuses
                        // that vector as the result.
                        BLAS.axpy(1, vectorDoubleLongTuple3._1(), vectorDoubleLongTuple32._1());
                        return new Tuple3<Vector, Double, Long>(vectorDoubleLongTuple32._1(), vectorDoubleLongTuple3._2() + vectorDoubleLongTuple32._2(), vectorDoubleLongTuple3._3() + vectorDoubleLongTuple32._3());
                    }
                }
        );

        Long miniBatchSize = result._3();

        Vector meanGradient = result._1();
        double meanLoss = 0.0;
        if (miniBatchSize > 0) {

            // Turns the sums into means over the batch size.
            BLAS.scal(1.0 / miniBatchSize, meanGradient);
            meanLoss = result._2() / miniBatchSize;

        } else {

            throw new Exception("============the size of sampled batch is zero================");
        }

        return new Tuple2<>(meanGradient, meanLoss);

    }


    //更新权重
    public Vector updateWeights(Vector weights, Vector gradient, int thisIteration) {
        // The step shrinks as stepSize/√t: stepSize 1 at iteration 4 moves by −0.5 times the
        // gradient.
        double aParam = -stepSize / Math.sqrt(thisIteration);

        //计算出新的，不修改旧的权重
        Vector newWeights = weights.copy();
        BLAS.axpy(aParam, gradient, newWeights);
        return newWeights;

    }


    //收敛标准
    public boolean isConvergence(Vector oldWeights, Vector newWeights) {

        Vector diffVector = newWeights.copy();
        BLAS.axpy(-1, oldWeights, diffVector);

        double diff = Vectors.norm(diffVector, 2);

        // Relative test: with a new-weight norm of 20, the change must be under 0.02; below norm 1
        // the bound stays at 0.001.
        return diff < convergenceTol * Math.max(Vectors.norm(newWeights, 2), 1.0);

    }

    //预处理数据
    public JavaPairRDD<Double, Vector> formatData(JavaRDD rdd) {

        JavaRDD<String> input = rdd;

        // This map is lazy; the first() call below runs a job on the first row only to set
        // numFeature, throws on empty input, and assumes every row has that length.
        JavaPairRDD<Double, Vector> formatData = input.mapToPair(new PairFunction<String, Double, Vector>() {
            @Override
            public Tuple2<Double, Vector> call(String s) throws Exception {
                // "3 1 2" gives label 3 and vector (1, 2, 1); the label's slot is reused for the
                // constant 1.0.
                String[] line = s.split("\\s+");
                double label = Double.parseDouble(line[0]);

                double[] arr = new double[line.length];


                int i;
                for (i = 0; i < arr.length - 1; i++) {
                    arr[i] = Double.parseDouble(line[i + 1]);
                }

                arr[i] = 1.0;//添加到最后一维，当成intercept
                return new Tuple2<>(label, Vectors.dense(arr));

            }
        });

        //数据的维度
        numFeature = formatData.first()._2().size() - 1;
        return formatData;
    }

    public double predict(Vector point) {
        // point takes numFeature components without the trailing 1, and this is valid only after
        // run has set weights.
        return BLAS.dot(weights, point) + intercept;
    }


}
