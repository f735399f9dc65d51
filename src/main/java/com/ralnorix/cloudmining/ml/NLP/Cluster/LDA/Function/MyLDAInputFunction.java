/*
 * Swaps each (vector, id) pair into (id, vector), so the id comes first; neither element is
 * otherwise changed.
 */
package com.ralnorix.cloudmining.ml.NLP.Cluster.LDA.Function;

import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.linalg.Vector;

import scala.Tuple2;

public class MyLDAInputFunction implements Function<Tuple2<Vector, Long>, Tuple2<Long, Vector>> {
    //交换传入的点

    @Override
    public Tuple2<Long, Vector> call(Tuple2<Vector, Long> doc_id) {
        return doc_id.swap();
    }
}
