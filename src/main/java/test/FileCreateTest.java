package test;

import java.io.File;
import java.io.RandomAccessFile;

public class FileCreateTest 
{
	public static void main(String[] args)
	{
	    try
	    {
	      // The newly created file will have a size of 2G.
	      RandomAccessFile f = new RandomAccessFile(new File("G:/2GFile"), "rw");
	      //2G=2147483648L
	      long size=2147483648L;
	      // 2147483648 is 2^31, one past Integer.MAX_VALUE, so it must be a long literal;
	      // setLength extends the file to that many bytes.
	      f.setLength(size);
	      f.close();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	}
}
