/*
 * Dense matrix of doubles held as data[rows][cols] and built from a flat row-major array. Each
 * operation checks the shapes it needs and returns a new matrix, leaving this one unchanged. Each
 * also builds a flat row-major result and passes it to the array constructor, which copies it into
 * fresh rows. rows and cols are public and set only by that constructor, so a matrix filled
 * through setData or the no-argument constructor keeps whatever values they already had.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import java.io.Serializable;
import java.util.Random;

/*matrix of doubles supporting add, sub, mul, div, mulNum, t, horcat, sigmoid,
interMulti (element-wise multiplication) and copyOfRange;
matrix multiplication is transfer to vector multiplication*/
public class MyMatrix  implements Serializable{
    
    public int rows;
    public int cols;

    public MyMatrix() {
    }

    /**
     * Indexed as [row][col]; null until the array constructor or setData fills it.
     */
    public double[][] data= null;

    /**
     * Stores the reference as given and leaves rows and cols unchanged, although the other methods
     * use them as loop bounds.
     */
    public void setData(double[][] data) {
        this.data = data;
    }

    public double[][] getData() {
        return data;
    }
   
    /**
     * Returns a copy of the row, so changes to it do not reach data.
     */
    public double[] getRow(int rowIndex) {
        if(rowIndex<0||rowIndex>rows){
            throw new IllegalArgumentException(" the index of rows must between 0 and max rowsNum");
        }
        int index = 0;
        double[] line = new double[cols];
        for(int i=0;i<cols;i++){
            line[index++] = data[rowIndex][i];
        }
        return line;
    }
    
     /**
      * Copies column colIndex into a new array of length rows.
      */
     public double[] getCol(int colIndex) {
         if(colIndex<0||colIndex>cols){
            throw new IllegalArgumentException(" the index of cols must between 0 and max numCols");
        }
        double[] result = new double[rows];
        int index = 0;
        for(int i=0;i<rows;i++){
            result[index++] = data[i][colIndex];
        }
        return result;
    }
  

     /*constructural matrix*/
    public MyMatrix(int row, int col,double[] array) {
        // The array is read row by row: for row 2 and col 3, values a to f become [a b c] over [d
        // e f].
        if(array.length != row*col){
            throw new IllegalArgumentException(" the length of array must equal row*col ");
        }
        this.rows = row;
        this.cols = col;
        data = new double[row][col];
        int index = 0;
        for(int i=0;i<row;i++){
            for(int j=0;j<col;j++){
                data[i][j] = array[index];
                index++;
            }
        }
    }

    /* random gaussian matrix with a assign seed*/
    public static MyMatrix rand(int row,int col, int seed){
        // A fixed seed gives the same standard normal values on every call.
        Random r = new Random(seed);
        double[] array = new double[row*col];
        for(int i=0;i<row*col;i++){
            array[i] = r.nextGaussian();
        }
        return new MyMatrix(row,col,array);
    }

    /* random gaussian matrix */
    public static MyMatrix rand(int row,int col){
        // Unseeded, so the values differ from call to call.
        Random r = new Random();
        double[] array = new double[row*col];
        for(int i=0;i<row*col;i++){
            array[i] = r.nextGaussian();
        }
        return new MyMatrix(row,col,array);
    }

   /*add operation*/
    public  MyMatrix add(MyMatrix other){
        if(this.rows != other.rows ||this.cols != other.cols){
            throw new IllegalArgumentException(" the width and length are not same of two matrix");
        }
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]+other.data[i][j];
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }
    /*subtraction operation*/
    public  MyMatrix sub(MyMatrix other){
        if(this.rows != other.rows ||this.cols != other.cols){
            throw new IllegalArgumentException(" the width and length are not same of two matrix");
        }
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]-other.data[i][j];
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }

    /*multiplication opreation , just support the 2-dimension matrix muti*/
    public MyMatrix mul(MyMatrix other){
        if(this.cols != other.rows){
            throw new IllegalArgumentException(" the tow matrix cannot multiply");
        }
        double[] result = new double[this.rows*other.cols];
        int index = 0;
        // Each cell is the dot product of row i of this and column j of other. For example, 2x3
        // times 3x4 gives 2x4 with three products per cell, and getCol copies the column afresh
        // for every cell.
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < other.cols; j++) {
                double[] first = this.data[i];
                double[] second = other.getCol(j);
                double element = multiply(first, second);
                result[index++] = element;
            }
        }
        return new MyMatrix( this.rows,other.cols,result);
    }

    /*divide a digit*/
    public  MyMatrix div(double size){
        // Division by zero follows double arithmetic: Infinity, or NaN for zero entries.
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]/size;
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }

    /* a entire of matirx muti a digit*/
    public  MyMatrix mulNum( double num){
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]*num;
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }

    /*vector multiplication*/
    private double multiply(double[] first, double[] second) {
        // Loops over first.length; mul passes equal lengths because it requires cols to equal
        // other.rows.
        double sum = 0;
        for (int i = 0; i < first.length; i++) {
            sum += first[i] * second[i];
        }
        return sum;
    }

    /*matrix multiplication that elements of matrix correspondence muti */
    public MyMatrix interMulti(MyMatrix other){
        if(this.rows != other.rows ||this.cols != other.cols){
            throw new IllegalArgumentException(" the width and length  of two matrix must be same");
        }
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]*other.data[i][j];
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }

    /*turning matrix for example matrix m 2*3 trun 3*2   */
    public  MyMatrix t(){
        // Reading column by column writes the transposed matrix row by row, so [[1,2,3],[4,5,6]]
        // gives [[1,4],[2,5],[3,6]].
        double[] result = new double[cols*rows];
        int index = 0;
        for(int j=0;j<this.cols;j++){
            for(int i=0;i<this.rows;i++){
                result[index++] = data[i][j];
            }
        }
        return new MyMatrix(this.cols,this.rows,result);
    }

    /*horizontal splice, for example a 2*3 matrix with a 2*4 matrix gives 2*7*/
    public MyMatrix horcat(MyMatrix other){
        if(this.rows != other.rows){
            throw new IllegalArgumentException(" the horcated matrix must have same rows");
        }
        int index = 0;
        double[] result = new double[this.rows * (this.cols+other.cols)];
        // Each output row is this matrix's row followed by the other matrix's row.
        for(int i=0;i<rows;i++){
             double[] line1 = this.getRow(i);
             double[] line2 = other.getRow(i);
             for(int j=0;j<line1.length;j++){
                  result[index++] = line1[j];
             }
             for(int j=0;j<line2.length;j++){
                 result[index++] = line2[j];
            }
         }
        return new MyMatrix(this.rows,this.cols+other.cols,result);
    }

    /*transform a sigmoid operation to every element*/
    public MyMatrix sigmoid(){
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<rows;i++){
            for(int j=0;j<cols;j++){
                double elem = data[i][j] ;
                // Logistic 1/(1+e^-x): 0 maps to 0.5, and large negative values map to 0 once exp
                // overflows to Infinity.
                result[index++] =   1.0/(1.0+Math.exp((-1.0)*elem));
            }
        }
        return new MyMatrix(this.rows,this.cols,result);
    }

    /**
     * Copies the top-left rowNum by colNum block, so (1, 2) on a 2x3 matrix gives the first two
     * values of row 0. Sizes larger than the matrix throw ArrayIndexOutOfBoundsException.
     */
    public MyMatrix copyOfRange(int rowNum , int colNum){
        double[] result = new double[rowNum*colNum];
        int index = 0;
        for(int i=0;i<rowNum;i++){
            for(int j=0;j<colNum;j++){
                result[index++] = data[i][j];
            }
        }
        return new MyMatrix(rowNum,colNum,result);
    }

    @Override
    public String toString() {
        // Prints the shape, then one bracketed, tab-separated line per row.
        String str = " rows:" + this.rows + "  cols:" + this.cols +"\n";
        for(int i=0;i<rows;i++){
            str += "[ ";
            for(int j=0;j<cols;j++){
                str += (data[i][j]+"\t");
            }
            str += "]\n";
        }
        return  str;
    }
}
