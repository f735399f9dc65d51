/*
 * Trains and runs a feed-forward network with one hidden layer and sigmoid activations.
 * Input-to-hidden weights are kept under "w" and hidden-to-output weights under "v" in one shared
 * map, which every forward pass reads and every update step changes. Each layer input gets a
 * constant -1 appended, so the last row of each weight matrix acts as the threshold. Both train
 * overloads run mini-batch passes on Spark: each iteration splits the rows randomly into batches,
 * maps them through the in, hide and out stages, reduces each batch to one label, and replaces w
 * and then v. train2 instead brings the rows to the driver and updates after every single record.
 * Every variant stops after maxIteration passes, or earlier once a pass's mean recorded loss is at
 * or below errorRate; predict repeats the forward pass with the current weights.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;

/**
 * 基于BP的神经网络算法（采用sigmod激活函数）
 */
public class CMBPNN implements Serializable {

    /**
     * Seeded with a fixed value, so two instances built with the same sizes draw the same initial
     * weights in the same order.
     */
    private Random r = new Random(1);
    /**
     * Holds "w", sized (attrNum+1) x hideNum, and "v", sized (hideNum+1) x categoryNum; the extra
     * last row of each pairs with the -1 appended to that layer's input.
     */
    private Map<String, MyMatrix> weights = new HashMap<>();

    private int attrNum;
    private int hideNum;
    private int categoryNum;
    private double learningRate;
    private int maxIteration;
    private int batchSize;
    private double errorRate;

    /**
     * Weights exist from construction on, so predict can run before any training.
     */
    CMBPNN(int attrNum, int hideNum, int categoryNum, double learningRate, int maxIteration, double errorRate, int batchSize) {
        this.attrNum = attrNum;
        this.hideNum = hideNum;
        this.categoryNum = categoryNum;
        this.learningRate = learningRate;
        this.maxIteration = maxIteration;
        this.errorRate = errorRate;
        this.batchSize = batchSize;
        initWeights();
    }

    void train(JavaRDD sourceData) {
        JavaRDD<double[]> data = sourceData;
        long totalSize = data.count();
        // Batch count rounds up, e.g. 1000 rows with batchSize 300 gives ceil(3.33) = 4 batches;
        // batchSize is expected to be positive.
        int batchNum = (int) Math.ceil(1.0 * totalSize / batchSize);
        int curIteration = 0;
        while(curIteration++ < maxIteration ) {
            System.out.println("======================= iteration: " + curIteration + " =====================");
            double[] ratios = new double[batchNum];
            Arrays.fill(ratios, 1.0 / batchNum);
            // Equal ratios give batches of only roughly equal size, drawn anew each iteration, and
            // a batch can come out empty, which the size check below skips.
            JavaRDD<double[]>[] splitData = data.randomSplit(ratios);
            List<Double> errors = new ArrayList<>();
            for(int k = 0; k < batchNum; k++) {
                JavaRDD<double[]> splitRDD = splitData[k];
                double size = splitRDD.count();
                if(size <= 0) continue;

                /* Calculate input of every neural lays, densely packing */
                JavaRDD<NNLabel> inLayer = calInLayer(splitRDD);
                // Spark maps are lazy, so these stages only run when getResultLabel reduces, using
                // the weights left by the previous batch.
                JavaRDD<NNLabel> hideLayer = calHideLayer(inLayer);
                JavaRDD<NNLabel> outLayer = calOutLayer(hideLayer);

                /* Calculate new weight */
                NNLabel resultLabel = getResultLabel(outLayer);
                // The loss is read before average(size), so the recorded value is the one the
                // reduced label holds after union, not after division by the batch size.
                errors.add(resultLabel.getLoss());
                resultLabel.average(size);

                // W must be computed before V is replaced, because getNewWeightOfIH reads "v" to
                // pass the output error back; swapping these steps would use the already updated
                // V.
                MyMatrix newW = getNewWeightOfIH(resultLabel);
                weights.put("w", newW);

                MyMatrix newV = getNewWeightOfHO(resultLabel);
                weights.put("v", newV);
            }

            double sum = 0.0;
            for(double d : errors) sum += d;
            // If every batch were empty, errors would stay empty and 0.0/0 gives NaN, which never
            // compares <= errorRate, so the loop just runs on.
            if(sum / errors.size() <= errorRate) break;
        }
    }

    /**
     * Same mini-batch loop as the RDD overload, but it builds its own local-mode Spark context
     * around the list and stops it after the loop.
     */
    void train(List<double[]> sourceData) {
        SparkConf conf = new SparkConf();
        conf.setMaster("local");
        conf.setAppName("CMBPNNTest");
        JavaSparkContext jsc = new JavaSparkContext(conf);

        JavaRDD<double[]> data = jsc.parallelize(sourceData);
        long totalSize = data.count();
        int batchNum = (int) Math.ceil(1.0 * totalSize / batchSize);
        int curIteration = 0;
        while(curIteration++ < maxIteration ) {
            System.out.println("======================= iteration: " + curIteration + " =====================");
            double[] ratios = new double[batchNum];
            Arrays.fill(ratios, 1.0 / batchNum);
            JavaRDD<double[]>[] splitData = data.randomSplit(ratios);
            List<Double> errors = new ArrayList<>();
            for(int k = 0; k < batchNum; k++) {
                JavaRDD<double[]> splitRDD = splitData[k];
                double size = splitRDD.count();
                if(size <= 0) continue;

                /* Calculate input of every neural lays, densely packing */
                JavaRDD<NNLabel> inLayer = calInLayer(splitRDD);
                JavaRDD<NNLabel> hideLayer = calHideLayer(inLayer);
                JavaRDD<NNLabel> outLayer = calOutLayer(hideLayer);

                /* Calculate new weight */
                NNLabel resultLabel = getResultLabel(outLayer);
                errors.add(resultLabel.getLoss());
                resultLabel.average(size);

                MyMatrix newW = getNewWeightOfIH(resultLabel);
                weights.put("w", newW);

                MyMatrix newV = getNewWeightOfHO(resultLabel);
                weights.put("v", newV);
            }

            double sum = 0.0;
            for(double d : errors) sum += d;
            if(sum / errors.size() <= errorRate) break;
        }
        jsc.stop();
    }

    void train2(List<double[]> sourceData) {
        SparkConf conf = new SparkConf();
        conf.setMaster("local");
        conf.setAppName("CMBPNNTest");
        JavaSparkContext jsc = new JavaSparkContext(conf);

        JavaRDD<double[]> data = jsc.parallelize(sourceData);
        // parallelize followed by collect brings the rows straight back to the driver; everything
        // below runs there without Spark.
        List<double[]> datas = data.collect();
        List<NNLabel> records = new ArrayList<>();
        // Labels holding inputs and targets are built once and reused in every iteration; only
        // their hide and out stages are recomputed on each pass.
        for(double[] attrs : datas) records.add(calInLayer2(attrs));

        int curIteration = 0;
        while(curIteration++ < maxIteration ) {
            System.out.println("======================= iteration: " + curIteration + " =====================");
            List<Double> errors = new ArrayList<>();
            // Weights change after every record here, not once per batch as in train.
            for(NNLabel label : records) {
                calHideLayer2(label);
                calOutLayer2(label);
                errors.add(label.getLoss());
                // W is updated before V so its error term uses the V that produced this record's
                // outputs.
                getNewWeightOfIH2(label);
                getNewWeightOfHO2(label);
            }

            double sum = 0.0;
            for(double d : errors) sum += d;
            if(sum / errors.size() <= errorRate) break;
        }
        jsc.stop();
    }

    double[] predict(double[] attr) {
        // The first attrNum values of attr are the features, followed by the same -1 bias input
        // used in training.
        MyMatrix in = new MyMatrix(1, attrNum, attr).horcat(new MyMatrix(1,1,new double[]{-1}));

        MyMatrix hide = in.mul(weights.get("w")).sigmoid().horcat(new MyMatrix(1,1,new double[]{-1}));

        MyMatrix out = hide.mul(weights.get("v"));

        MyMatrix outOut = out.sigmoid();

        // Returns one sigmoid output per category; no class is chosen here.
        return outOut.getRow(0);
    }

    /**
     * 随机初始化权值：高斯分布随机数除以sqrt(属性数)，阈值行统一取同一个随机值
     */
    private void initWeights() {
        // Example: attrNum 4 and hideNum 3 give a 5 x 3 matrix from 15 draws, whose last row is
        // then replaced by one further draw repeated three times.
        MyMatrix w = new MyMatrix(attrNum + 1, hideNum, getGaussians((attrNum + 1) * hideNum));
        double[] threshold = new double[hideNum];
        Arrays.fill(threshold, getGaussian());
        w.getData()[attrNum] = threshold;
        weights.put("w", w);

        MyMatrix v = new MyMatrix(hideNum + 1, categoryNum, getGaussians((hideNum + 1) * categoryNum));
        double[] threshold2 = new double[categoryNum];
        Arrays.fill(threshold2, getGaussian());
        v.getData()[hideNum] = threshold2;
        weights.put("v", v);
    }

    private double getGaussian() {
        // Scaled by sqrt(attrNum) for both matrices, v included; an attrNum of zero would divide
        // by zero and give non-finite weights.
        return r.nextGaussian() / Math.sqrt(attrNum);
    }

    private double[] getGaussians(int size) {
        double[] randoms = new double[size];
        for(int i = 0; i < size; i++ )
            randoms[i] = getGaussian();
        return randoms;
    }

    private NNLabel getResultLabel(JavaRDD<NNLabel> outLayer) {
        // Spark needs this combiner to be associative and commutative, since it merges partition
        // results in no fixed order; it reuses first as the accumulator.
        NNLabel result = outLayer.reduce(new Function2<NNLabel, NNLabel, NNLabel>() {
            @Override
            public NNLabel call(NNLabel first, NNLabel second) throws Exception {
                first.union(second);
                return first;
            }
        });

        return result;
    }

    private MyMatrix getNewWeightOfIH(NNLabel resultLabel) {
        /* 顺序为：   W := W + eta1 w1 w2 ^ w3 ^T */
        double[] predictVal = resultLabel.getMatrix("out").getRow(0);
        double[] realVal = resultLabel.getRealVal();
        double[] ooArray = new double[categoryNum];
        for(int i = 0; i < categoryNum; i++ ) {
            // o - o^2 equals o(1-o), the sigmoid derivative, times target minus output; e.g. o =
            // 0.8 and t = 1 give 0.16 * 0.2 = 0.032.
            ooArray[i] = (predictVal[i] - Math.pow(predictVal[i],2)) * (realVal[i] - predictVal[i]);
        }
        MyMatrix oo = new MyMatrix(categoryNum, 1, ooArray);

        double[] hide = resultLabel.getMatrix("hide").getRow(0);
        double[] hArray = new double[hideNum];
        for(int i = 0; i < hideNum; i++ ) {
            hArray[i] = (hide[i] - Math.pow(hide[i],2));
        }
        MyMatrix h = new MyMatrix(hideNum, 1, hArray);

        // Appending -1 before transposing makes an (attrNum+1) x 1 column, so the product below
        // has W's shape and the threshold row is updated too.
        MyMatrix in = resultLabel.getMatrix("in").horcat(new MyMatrix(1,1,new double[]{-1})).t();

        MyMatrix oldW = weights.get("w");
        MyMatrix v = weights.get("v").copyOfRange(hideNum, categoryNum);

        // For add to work, the (attrNum+1) x 1 column times the transposed hidden term must give
        // (attrNum+1) x hideNum, so the term built from v, oo and h has to come out hideNum x 1;
        // the step is scaled by learningRate/categoryNum.
        return oldW.add(
                in.mul(
                        v.mul(oo)
                                .interMulti(h)
                                .t()
                ).mulNum(learningRate * (1.0/categoryNum))
        );
    }

    private MyMatrix getNewWeightOfHO(NNLabel resultLabel) {
        /* 顺序为：   V := V + eta2 w1 w2 ^ */
        MyMatrix h = resultLabel.getMatrix("hide").horcat(new MyMatrix(1,1,new double[]{-1})).t();
        double[] outs = resultLabel.getMatrix("out").getRow(0);
        double[] T = resultLabel.getRealVal();
        double[] ooArr = new double[categoryNum];
        for(int i = 0; i < categoryNum; i++ ) {
            ooArr[i] =  (outs[i] - Math.pow(outs[i],2)) * (T[i] - outs[i]);
        }
        MyMatrix o = new MyMatrix(1, categoryNum, ooArr);

        MyMatrix oldV = weights.get("v");

        return oldV.add(
                h.mul(o).mulNum(learningRate * (1.0/categoryNum))
        );
    }

    private void getNewWeightOfIH2(NNLabel resultLabel) {
        /* 顺序为：   W := W + eta1 w1 w2 ^ w3 ^T */
        double[] ii = resultLabel.getMatrix("in").getRow(0);
        double[] hh = resultLabel.getMatrix("hide").getRow(0);
        double[] oo = resultLabel.getMatrix("out").getRow(0);
        double[] tt = resultLabel.getRealVal();
        // The loops below write into these arrays in place and return nothing.
        double[][] ww = weights.get("w").getData();
        double[][] vv = weights.get("v").getData();

        // i stops before attrNum, so threshold row ww[attrNum] is left to the separate update
        // below.
        for(int i = 0; i < attrNum; i++) {
            for(int j = 0; j < hideNum; j++) {
                double in = ii[i];
                double h = hh[j] - Math.pow(hh[j],2);
                double args = 0;
                for(int k = 0; k < categoryNum; k++) {
                    args += vv[j][k] * (oo[k] - Math.pow(oo[k],2)) * (tt[k] - oo[k]);
                }
                ww[i][j] += (1.0/categoryNum) * learningRate * in * h * args;
            }
        }
        // The threshold is one scalar summed over all hidden units, and the same amount is taken
        // from every entry of row attrNum, so train2 keeps that row holding one shared value, as
        // initWeights set it.
        double threshold = 0;
        for(int j = 0; j < hideNum; j++) {
            double h = hh[j] - Math.pow(hh[j],2);
            double sum = 0.0;
            for(int k = 0; k < categoryNum; k++) {
                sum += vv[j][k] * (oo[k] - Math.pow(oo[k],2)) * (tt[k] - oo[k]);
            }
            threshold += (1.0/categoryNum) * h * sum;
        }
        for(int i = 0; i < hideNum; i++)
            ww[attrNum][i] -= learningRate * threshold;

    }

    private void getNewWeightOfHO2(NNLabel resultLabel) {
        /* 顺序为：   V := V + eta2 w1 w2 ^ */
        double[][] vv = weights.get("v").getData();

        double[] hh = resultLabel.getMatrix("hide").getRow(0);
        double[] oo = resultLabel.getMatrix("out").getRow(0);
        double[] tt = resultLabel.getRealVal();
        for(int i = 0; i < hideNum; i++) {
            for(int j = 0; j < categoryNum; j++) {
                // Uses the hidden activation itself, not its derivative, as the input to this
                // weight.
                double h = hh[i];
                double o = (oo[j] - Math.pow(oo[j],2)) * (tt[j] - oo[j]);
                double v = (1.0/categoryNum) * learningRate * h * o;
                vv[i][j] += v;
            }
        }
        // Same pattern as for W: one scalar over all categories, already scaled by learningRate,
        // taken from each entry of threshold row vv[hideNum].
        double threshold = 0.0;
        for(int i = 0; i < categoryNum; i++)
            threshold += (1.0/categoryNum) * learningRate * (oo[i] - Math.pow(oo[i],2)) * (tt[i] - oo[i]);

        for(int i = 0; i < categoryNum; i++)
            vv[hideNum][i] -= threshold;
    }

    private JavaRDD<NNLabel> calInLayer(JavaRDD<double[]> splitRDD) {

        return splitRDD.map(new Function<double[], NNLabel>() {
            @Override
            public NNLabel call(double[] attrs) throws Exception {
                // Each row holds attrNum features followed by categoryNum targets; e.g. attrNum 4
                // and categoryNum 3 take [0,4) as input and [4,7) as real values, and copyOfRange
                // pads missing targets with 0.0 if the row is shorter.
                double[] features = Arrays.copyOfRange(attrs, 0, attrNum);
                double[] category = Arrays.copyOfRange(attrs, attrNum, attrNum + categoryNum);
                MyMatrix m = new MyMatrix(1, attrNum, features);
                NNLabel label = new NNLabel();
                label.addMatrix("in", m);
                label.setRealVal(category);
                return label;
            }
        });
    }

    private JavaRDD<NNLabel> calHideLayer(JavaRDD<NNLabel> inLayer) {
        return inLayer.map(new Function<NNLabel, NNLabel>() {
            @Override
            public NNLabel call(NNLabel label) throws Exception {
                MyMatrix features = label.getMatrix("in");
                MyMatrix newFeatures = features.horcat(new MyMatrix(1,1, new double[]{-1}));
                // weights is read from this instance, which Spark serializes with the task, so the
                // fields it reaches must be serializable.
                MyMatrix w = weights.get("w");
                MyMatrix hideIn = newFeatures.mul(w);
                MyMatrix hideOut = hideIn.sigmoid();
                label.addMatrix("hide", hideOut);
                return label;
            }
        });
    }

    private JavaRDD<NNLabel> calOutLayer(JavaRDD<NNLabel> hideLayer) {
        return hideLayer.map(new Function<NNLabel, NNLabel>() {
            @Override
            public NNLabel call(NNLabel label) throws Exception {
                MyMatrix hideOut = label.getMatrix("hide");
                // The same -1 bias as in calHideLayer, paired with v's last row.
                MyMatrix newHideOut = hideOut.horcat(new MyMatrix(1, 1, new double[]{-1}));
                MyMatrix v = weights.get("v");
                MyMatrix outIn = newHideOut.mul(v);
                MyMatrix outOut = outIn.sigmoid();
                label.addMatrix("out", outOut);
                return label;
            }
        });
    }

    /**
     * Driver-side copy of the split in calInLayer, used by train2.
     */
    private NNLabel calInLayer2(double[] attrs) {
            double[] features = Arrays.copyOfRange(attrs, 0, attrNum);
            double[] category = Arrays.copyOfRange(attrs, attrNum, attrNum + categoryNum);
            MyMatrix m = new MyMatrix(1, attrNum, features);
            NNLabel label = new NNLabel();
            label.addMatrix("in", m);
            label.setRealVal(category);
            return label;
    }

    /**
     * Changes the label in place rather than returning a new one, because train2 reuses the same
     * labels on every pass.
     */
    private void calHideLayer2(NNLabel label) {
        MyMatrix i = label.getMatrix("in");
        MyMatrix in = i.horcat(new MyMatrix(1,1, new double[]{-1}));
        MyMatrix w = weights.get("w");
        MyMatrix hide = in.mul(w);
        MyMatrix hideout = hide.sigmoid();
        label.addMatrix("hide", hideout);
    }

    private void calOutLayer2(NNLabel label) {
        MyMatrix hideOut = label.getMatrix("hide");
        MyMatrix newHideOut = hideOut.horcat(new MyMatrix(1, 1, new double[]{-1}));
        MyMatrix v = weights.get("v");
        MyMatrix outIn = newHideOut.mul(v);
        MyMatrix outOut = outIn.sigmoid();
        label.addMatrix("out", outOut);
    }
}
