/*
 * Trains a linear SVM on Spark by mini-batch subgradient descent on the hinge loss with L2
 * regularisation. run parses whitespace-separated lines into (label, features plus a constant 1)
 * pairs with formatData and builds the starting vector with initWeights. In each iteration it
 * broadcasts the current weights, samples a batch, averages gradient and loss in computeGradient,
 * steps with updateWeights, and stops early once isConvergence holds. The final vector is split
 * into weights and intercept, which predict applies to points without the appended 1. numFeature,
 * set by formatData, and bcWeights, read inside the aggregation closures, are the state the
 * methods share.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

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

/**
 * 基于Spark的分布式支持向量机算法(小批量随机梯度下降)
 */

public class CMSVM implements Serializable{

     /**
      * Transient so the instance can be serialised into the Spark closures that read bcWeights;
      * the context itself is used only on the driver.
      */
     private transient JavaSparkContext sc;
     private int numIteration;
     private double stepSize;
     private double miniBatchFraction;
     private Vector initialWeights;


     /**
      * L2 strength, used both in the shrink step of updateWeights and in the term
      * 0.5*reParam*||w||^2, which also covers the intercept slot.
      */
     private double reParam = 0.01;
     private int numFeature;
     /**
      * Relative tolerance for isConvergence, scaled by the norm of the new weights.
      */
     double convergenceTol = 0.001;

    //训练完成后的权重向量(不含截距项)
    private Vector weights;
    /**
     * Taken from the last slot of the trained vector, which lines up with the constant 1 that
     * formatData appends to every row.
     */
    private double intercept;

    /**
     * Latest objective: the batch's mean hinge loss plus the regularisation term of the weights
     * that were broadcast for that batch.
     */
    double loss = 0.0;

    //广播变量
    Broadcast bcWeights;


    public CMSVM(JavaSparkContext sc, int numIteration, double stepSize, double miniBatchFraction, Vector initialWeights)
    {
        this.sc = sc;
        this.numIteration = numIteration;
        this.stepSize = stepSize;
        this.miniBatchFraction = miniBatchFraction;
        this.initialWeights = initialWeights;
    }

    /**
     * formatData must run before initWeights, because it sets numFeature, which sizes every weight
     * vector. The context is stopped at the end, so one instance trains once.
     */
    public void run(JavaRDD dataFrame) throws Exception {
        System.out.println("==============start run svm==============");
       JavaPairRDD<Double,Vector> trainingData = formatData(dataFrame);//训练数据
       Vector thisWeightsWithIntercept = initWeights();//初始权重向量
       Vector newWeightWithIntercept = Vectors.zeros(numFeature + 1);//新迭代的权重向量
        //迭代训练
        double norm = Vectors.norm(thisWeightsWithIntercept,2.0);
        // regVal always belongs to the weights being broadcast, so it starts from the initial
        // weights and is then replaced by the value updateWeights returns for the new ones.
        double regVal = 0.5 * reParam * norm * norm; //初始正规化项
        for(int thisIteration = 1; thisIteration <= numIteration; thisIteration++)
        {
            // A new broadcast each iteration; computeGradient's closures read it through
            // bcWeights, so it must be set before that call.
            bcWeights = sc.broadcast(thisWeightsWithIntercept);//将本次迭代的权重参数广播出去

            // Sampling is without replacement; with a small fraction or little data the batch can
            // be empty, and computeGradient then throws.
            JavaPairRDD<Double,Vector> sampleData = trainingData.sample(false,miniBatchFraction);
            Tuple2 <Vector,Double> gradientAndLossWithIntercept = computeGradient(sampleData);
            Vector gradient  = gradientAndLossWithIntercept._1();
            loss = gradientAndLossWithIntercept._2() + regVal;//计算目标函数损失

            //更新在副本上进行，保证收敛判断时旧权重不被修改
            Tuple2 <Vector,Double> weightsAndRegLossWithIntercept = updateWeights(thisWeightsWithIntercept.copy(), gradient, thisIteration);
            newWeightWithIntercept = weightsAndRegLossWithIntercept._1();
            regVal = weightsAndRegLossWithIntercept._2();//新的regVal

            // Without convergence the loop runs numIteration times, and either way
            // newWeightWithIntercept holds the last update; if numIteration is below 1 the loop
            // never runs and the zero vector is what gets split.
            if(isConvergence(thisWeightsWithIntercept, newWeightWithIntercept)) {
                //停止迭代
                break;
            }
            else{
                //继续下一次迭代
                thisWeightsWithIntercept = newWeightWithIntercept;
            }
        }

        // With 3 features the vector has 4 entries: indices 0 to 2 are copied into weights and
        // index 3 becomes the intercept.
        intercept = newWeightWithIntercept.toArray()[numFeature];//最后一维是截距
        double[] weightArr = new double[numFeature];
        double[] newWeightsArr = newWeightWithIntercept.toArray();
        for(int i = 0; i < weightArr.length; i++)
        {
            weightArr[i] = newWeightsArr[i];
        }
        weights = Vectors.dense(weightArr);//得到训练完成后的权重向量

        //模型训练完成
        System.out.println("svm model has been trained,the weights are:" + weights + "intercept is:" + intercept + "with loss:" + loss);

        sc.stop();
    }

    /*
    * 判断迭代是否收敛
    * */
    public boolean isConvergence(Vector oldWeights, Vector newWeights) {
        // The copy keeps newWeights intact because axpy writes into its last argument. Example:
        // ||new|| = 5 and ||new − old|| = 0.004 gives 0.004 < 0.001 * 5 = 0.005, so it converges;
        // below norm 1 the threshold is the absolute 0.001.
        Vector diffVector = newWeights.copy();
        BLAS.axpy(-1.0,oldWeights,diffVector);//计算新旧weights的差值向量
        double diff = Vectors.norm(diffVector, 2.0);//计算二范数
        return diff < convergenceTol * Math.max(Vectors.norm(newWeights, 2.0), 1.0);
    }
    /* 由新的gradient 更新权重系数
	 * @param weights 前一次的权重参数，含截距项，原地更新
	 * @param iteration 当前迭代轮次，从1开始
	 * */
    public Tuple2<Vector,Double> updateWeights(Vector weights,Vector gradient, int iteration)
    {
        // The step decays as stepSize / sqrt(iteration): stepSize 1 at iteration 4 gives 0.5. The
        // weights are first shrunk by 1 − 0.5 * 0.01 = 0.995 for the L2 part, then moved by −0.5
        // times the mean gradient, and the returned value is the new regularisation term.
        double aParam = stepSize / Math.sqrt(iteration);
        BLAS.scal(1.0 - aParam * reParam, weights);
        BLAS.axpy(-aParam, gradient, weights);
        double norm = Vectors.norm(weights, 2.0);
        return new Tuple2(weights,0.5 * reParam * norm * norm);
    }

    /*
    * 计算梯度
    * */
    public Tuple2<Vector,Double> computeGradient(JavaPairRDD<Double,Vector> trainingData) throws Exception {
        //(gradient,loss,miniBatch)
        Tuple3<Vector,Double,Long> result = trainingData.treeAggregate(new Tuple3<Vector,Double,Long>(Vectors.zeros(numFeature+1),0.0,0L), new Function2<Tuple3<Vector,Double,Long>,Tuple2<Double,Vector>,Tuple3<Vector,Double,Long>>() {
            @Override
            public Tuple3<Vector, Double, Long> call(Tuple3<Vector, Double, Long> vectorDoubleLongTuple3, Tuple2<Double, Vector> doubleVectorTuple2) throws Exception {
                // The weights read here are the ones broadcast in the current iteration of run.
                Vector weights = (Vector)bcWeights.value();//本次迭代广播的权重
                // Labels are expected as 0/1 and mapped to −1/+1, so 0 becomes −1 and 1 stays +1.
                double transy = 2 * doubleVectorTuple2._1() - 1;//转化y
                Vector gradient = vectorDoubleLongTuple3._1().copy();//累计梯度的副本

                // The margin already includes the intercept, because both the weights and each row
                // carry the extra slot.
                double hx = BLAS.dot(weights.toDense(),doubleVectorTuple2._2().toDense());//计算加权内积
                double lossParam = transy * hx;
                // With y = +1 and margin 0.3 the loss is 0.7 and the point adds −x to the
                // gradient; a margin of 1.5 gives loss 0 and no contribution.
                double loss = Math.max(0,1 - lossParam);//该点的hinge loss

                //计算梯度累加值：只有hinge loss为正的点才有梯度
                if(loss > 0) {
                    BLAS.axpy(-transy,doubleVectorTuple2._2().toDense(),gradient.toDense());
                }

                // The third slot counts rows and becomes the batch size used for averaging.
                return new Tuple3<Vector, Double, Long>(gradient, vectorDoubleLongTuple3._2() + loss, vectorDoubleLongTuple3._3() + 1);
            }
        }, new Function2<Tuple3<Vector, Double, Long>, Tuple3<Vector, Double, Long>, Tuple3<Vector, Double, Long>>() {
            @Override
            public Tuple3<Vector, Double, Long> call(Tuple3<Vector, Double, Long> vectorDoubleLongTuple3, Tuple3<Vector, Double, Long> vectorDoubleLongTuple32) throws Exception {
                //reduce，将两部分的梯度累加到第二个上
                Vector gradientSum = vectorDoubleLongTuple32._1();
                // Merges two partial results: gradients are summed into the second one, and losses
                // and counts are added.
                BLAS.axpy(1,vectorDoubleLongTuple3._1().toDense(),gradientSum.toDense());
                return new Tuple3<Vector,Double,Long>(gradientSum,vectorDoubleLongTuple3._2()+vectorDoubleLongTuple32._2(),vectorDoubleLongTuple3._3()+vectorDoubleLongTuple32._3());
            }
        });

        Long miniBatchSize = result._3();//批采样数据量
        Vector meanGradient = result._1();//平均梯度
        double meanLoss = 0;
        // Dividing by the count turns the sums into means; an empty sample would divide by zero,
        // so it is rejected with an exception instead.
        if(miniBatchSize > 0) {
            BLAS.scal(1.0 / miniBatchSize, meanGradient.toDense());//计算平均梯度
            meanLoss = result._2() / miniBatchSize;
        }
        else{
            throw new Exception("============the size of sampled batch is zero================");
        }

       return new Tuple2(meanGradient, meanLoss);
    }

    /*
    * 初始化权重向量
    * */
    public Vector initWeights()
    {
        // Copies the given weights and appends a zero intercept; arr has numFeature + 1 slots, so
        // the given vector is expected to hold up to numFeature entries.
        if(initialWeights != null)
        {
            double[] weights = initialWeights.toDense().values();//转化成dense的
            double[] arr = new double[numFeature + 1];
            for(int i = 0; i < weights.length; i++)
            {
                arr[i] = weights[i];
            }
            arr[arr.length - 1] = 0.0;//截距项
            return Vectors.dense(arr);
        }
        else
        {
            // With no initial weights training starts from zeros, so every point has margin 0 and
            // hinge loss 1 on the first batch.
            return Vectors.zeros(numFeature + 1);
        }
    }

    /*
    * 将原始数据转为（y,x）二元组
    * 结构首列是分类结果，而后为属性
    * */
    public JavaPairRDD<Double,Vector> formatData(JavaRDD<String> input)
    {
        JavaPairRDD<Double,Vector> formatData = input.mapToPair(new PairFunction<String, Double, Vector>() {
            @Override
            public Tuple2<Double, Vector> call(String s) throws Exception {
                //空格分割
                String[] line = s.split("\\s+");
                // The first field is the label and every later field is a feature; the array is
                // sized to the field count so its last slot holds the constant 1. Example: "1 0.5
                // 2.0" gives label 1 and features [0.5, 2.0, 1].
                double label = Double.parseDouble(line[0]);
                double[] arr = new double[line.length];//为了收留额外插入的属性1,即为截距项
                int i;
                for(i = 0; i < arr.length - 1; i++)
                {
                    arr[i] = Double.parseDouble(line[i + 1]);
                }
                arr[i] = 1;//把额外的属性(截距项)存入最后一个元素中
                return new Tuple2(label,Vectors.dense(arr));
            }
        });

        // first() runs a job on one row only, so numFeature assumes every row has that width; an
        // empty input makes first() throw.
        numFeature = formatData.first()._2().size() - 1;//属性个数(不包括添加的截距属性1)
        System.out.println("numFeature:" + numFeature);
        return formatData;
    }

    public double predict(Vector point)
    {
        // point must have numFeature entries and no appended 1, because the intercept is added
        // separately; a margin of exactly 0 yields 0.0.
        double margin = BLAS.dot(weights.toDense(),point.toDense()) + intercept;
        if(margin > 0.0) return 1.0;
        else return 0.0;
    }
}
