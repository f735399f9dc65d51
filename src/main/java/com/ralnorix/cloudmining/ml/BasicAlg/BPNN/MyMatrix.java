package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import java.io.Serializable;
import java.util.Random;

/*matrix of doubles supporting add, sub, mul, div, mulNum, t, horcat, sigmod,
interMulti (element-wise multiplication) and copyOfRange;
matrix multiplication is transfer to vector multiplication*/
public class MyMatrix  implements Serializable{
    
    /**
     * rows and cols describe data. setData does not update them, so callers must keep them
     * consistent.
     */
    public int rows;
    public int cols;

    public MyMatrix() {
    }

    public double[][] data= null;

    public void setData(double[][] data) {
        this.data = data;
    }

    public double[][] getData() {
        return data;
    }
   
    /**
     * Returns a copy of the row, so writing to it leaves data unchanged.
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
        Random r = new Random(seed);
        double[] array = new double[row*col];
        for(int i=0;i<row*col;i++){
            array[i] = r.nextGaussian();
        }
        MyMatrix matrix = new MyMatrix(row,col,array);
        return  matrix;
    }

    /* random gaussian matrix */
    public static MyMatrix rand(int row,int col){
        Random r = new Random();
        double[] array = new double[row*col];
        for(int i=0;i<row*col;i++){
            array[i] = r.nextGaussian();
        }
        MyMatrix matrix = new MyMatrix(row,col,array);
        return  matrix;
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
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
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
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
    }

    /*multiplication opreation , just support the 2-dimension matrix muti*/
    public MyMatrix mul(MyMatrix other){
        if(this.cols != other.rows){
            throw new IllegalArgumentException(" the tow matrix cannot multiply");
        }
        double[] result = new double[this.rows*other.cols];
        int index = 0;
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < other.cols; j++) {
                double[] first = this.data[i];
                double[] second = other.getCol(j);
                double element = mutiply(first, second);
                result[index++] = element;
            }
        }
        MyMatrix m = new MyMatrix( this.rows,other.cols,result);
        return m;
    }

    /*divide a digit*/
    public  MyMatrix div(double size){
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<this.rows;i++){
            for(int j=0;j<this.cols;j++){
                result[index++]= data[i][j]/size;
            }
        }
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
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
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
    }

    /*vector multiplication*/
    private double mutiply(double[] first, double[] second) {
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
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
    }

    /*turning matrix for example matrix m 2*3 trun 3*2   */
    public  MyMatrix t(){
        double[] result = new double[cols*rows];
        int index = 0;
        for(int j=0;j<this.cols;j++){
            for(int i=0;i<this.rows;i++){
                result[index++] = data[i][j];
            }
        }
        MyMatrix m = new MyMatrix(this.cols,this.rows,result);
        return m;
    }

    /*horizontal splice, for example a 2*3 matrix with a 2*4 matrix gives 2*7*/
    public MyMatrix horcat(MyMatrix other){
        if(this.rows != other.rows){
            throw new IllegalArgumentException(" the horcated matrix must have same rows");
        }
        int index = 0;
        double[] result = new double[this.rows * (this.cols+other.cols)];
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
        MyMatrix m = new MyMatrix(this.rows,this.cols+other.cols,result);
        return m;
    }

    /*transform a sigmod operation to every element*/
    public MyMatrix sigmod(){
        double[] result = new double[rows*cols];
        int index = 0;
        for(int i=0;i<rows;i++){
            for(int j=0;j<cols;j++){
                double elem = data[i][j] ;
                result[index++] =   1.0/(1.0+Math.exp((-1.0)*elem));
            }
        }
        MyMatrix m = new MyMatrix(this.rows,this.cols,result);
        return m;
    }

    /**
     * Top-left rowNum by colNum block. Sizes larger than the matrix throw
     * ArrayIndexOutOfBoundsException.
     */
    public MyMatrix copyOfRange(int rowNum , int colNum){
        double[] result = new double[rowNum*colNum];
        int index = 0;
        for(int i=0;i<rowNum;i++){
            for(int j=0;j<colNum;j++){
                result[index++] = data[i][j];
            }
        }
        MyMatrix m = new MyMatrix(rowNum,colNum,result);
        return  m;
    }

    @Override
    public String toString() {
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
