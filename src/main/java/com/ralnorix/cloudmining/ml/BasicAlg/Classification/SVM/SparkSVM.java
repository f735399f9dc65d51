/*
 * Wraps MLlib's SVMWithSGD for text input. run first converts the RDD with formatInputData, then
 * picks a train overload. With a SparkSVMContext it passes iterations, step size and
 * regularisation, adding the mini-batch fraction when it is positive and initial weights when
 * those are also given. Without a context, only the iteration count from the first constructor is
 * used. Input is either LibSVM text, detected by a colon in the first line and reloaded from the
 * source path, or whitespace-separated lines with the label first.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.Classification.SVM;

import java.io.Serializable;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.classification.SVMWithSGD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.util.MLUtils;

public class SparkSVM implements Serializable{
      private transient JavaSparkContext sc;
      private JavaRDD sourceData;
      private SparkSVMContext svmContext;
      private int numIterations;

      //模型
      private SVMModel model=null;

    //按迭代次数构造
      public SparkSVM(JavaSparkContext sc, int numIterations){
          // Leaves svmContext null, which selects the iteration-only branch of run.
          this.sc = sc;
          this.numIterations = numIterations;
      }

      //上下文参数类
      public SparkSVM(JavaSparkContext sc, SparkSVMContext svmContext){
          // With a context, run takes the iteration count from the context rather than the
          // numIterations field.
          this.sc = sc;
          this.svmContext = svmContext;
      }

      public SVMModel run(JavaRDD<String> inputRDD, String source){
           //格式化输入数据
           JavaRDD<LabeledPoint> formatData = formatInputData(inputRDD,source);


           if(svmContext != null){
               int numIterations = svmContext.getNumIterations();
               double stepSize = svmContext.getStepSize();
               double regParam = svmContext.getRegParam();
               Vector initialWeights = null;//初始化权重参数


               // A fraction of 0 or less falls back to the overload without it, which trains on
               // the full data each iteration.
               if(svmContext.getMiniBatchFraction() > 0.0){
                   double miniBatchFraction = svmContext.getMiniBatchFraction();
                   if(svmContext.getInitialWeights() != null){
                       initialWeights = svmContext.getInitialWeights();
                       model = SVMWithSGD.train(formatData.rdd(),numIterations, stepSize, regParam, miniBatchFraction, initialWeights);
                   }
                   else{
                       model = SVMWithSGD.train(formatData.rdd(),numIterations,stepSize,regParam,miniBatchFraction);
                   }
               }
               else{
                   model = SVMWithSGD.train(formatData.rdd(),numIterations,stepSize,regParam);
               }
           }
           else{
               model = SVMWithSGD.train(formatData.rdd(), this.numIterations); //编码格式为(label, dense(vector))
               System.out.println("the svm model has been trained,model is:" + model.weights());
           }
           return model;
      }

    /*
    * 将输入数据转成编码格式为(label,[dense]),以做训练使用
    * */
    protected JavaRDD<LabeledPoint> formatInputData(JavaRDD<String> inputRDD, String source){
        JavaRDD<LabeledPoint> formatRDD=null;

          // Only the first line is inspected; if it contains a colon, inputRDD is not used further
          // and the file at source is read again in LibSVM format.
          if(inputRDD.first().contains(":")){
              formatRDD = MLUtils.loadLibSVMFile(sc.sc(), source).toJavaRDD();
          }
          else{
              formatRDD = inputRDD.map(new Function<String, LabeledPoint>() {
                  @Override
                  public LabeledPoint call(String s) throws Exception {
                      //列出每行的数字
                      String[] line = s.split("\\s+");
                      //首列为标签，其余为属性
                      double[] arr = new double[line.length-1];
                      // Example: "1 0.5 2.0" gives label 1.0 and features [0.5, 2.0]; unlike
                      // CMSVM, no constant 1 is appended here.
                      for(int i = 0; i < arr.length; i++){
                          arr[i] = Double.parseDouble(line[i + 1]);
                      }
                      //一个LabeledPoint(类标签，[属性])
                      return new LabeledPoint(Double.parseDouble(line[0]), Vectors.dense(arr));
                  }
              });
          }

          return formatRDD;
      }
}
