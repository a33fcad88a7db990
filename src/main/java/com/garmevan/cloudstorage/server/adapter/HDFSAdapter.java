package com.garmevan.cloudstorage.server.adapter;

import com.garmevan.cloudstorage.server.Handler;
import com.garmevan.cloudstorage.server.conf.ConfigManager;
import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;
import com.garmevan.cloudstorage.server.exception.InnerException;
import com.garmevan.cloudstorage.shared.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.net.io.CopyStreamException;
import org.apache.commons.net.io.Util;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.FilterFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.util.Progressable;

public class HDFSAdapter extends FSAdapter {

	/**
	 * Shared configuration singleton; it supplies the superuser name, chunk directory and replica
	 * ceiling.
	 */
	private static ConfigManager cm = ConfigManager.getInstance();

	private static final String ADAPTER_TYPE = "hdfs";

	private FileSystem fs;
	/**
	 * Wraps fs and delegates to it; only storeFile(filename, in, fileSize, handler) uses it, to
	 * fetch a checksum after writing.
	 */
	private FilterFileSystem Filterfs;

	/**
	 * Keys of the maps returned by storeFileReturnMap and completeMultiUploads; callers read
	 * results through these strings.
	 */
	private static final String BYTESWRITTEN = "bytesWritten";
	private static final String FILEMD5 = "fileMD5";
	private static final String FILE_SHA_256 = "fileSHA256";

	/**
	 * Replica count passed to create by storeFile(filename, in, fileSize, handler) and by
	 * appendFile when it creates a new file; the other upload methods take replicas from their
	 * caller.
	 */
	private short totalReplicas = 1;
    
	
	protected HDFSAdapter(String host, int port) {
		super();
		try {
			SERVER_ADDR = host;
			SERVER_PORT = port;
			SERVER_TYPE = ADAPTER_TYPE;
			Path p = new Path(getHDFSPath());
			Configuration conf = new Configuration();
			// Sets the user and group that Hadoop runs as: the configured superuser name followed
			// by ",supergroup".
			conf.set("hadoop.job.ugi", cm.$SuperUsername() + ",supergroup");
			fs = p.getFileSystem(conf);
			Filterfs = new FilterFileSystem(fs);
			
			Path chunkPath = new Path(cm.$HDFSChunkDir());
			if (!fs.exists(chunkPath)) {
				fs.mkdirs(chunkPath);
			}
			// From here on, relative paths such as "ddes/<hash>" resolve inside the chunk
			// directory. An IOException anywhere above is only printed, so construction still
			// returns.
			fs.setWorkingDirectory(chunkPath);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (null != fs) {
		}
	}

	private String getHDFSPath() {
		return SERVER_TYPE + "://" + SERVER_ADDR + ":" + SERVER_PORT;
	}

	@Override
	public List<CloudFile> getFileList(String path) throws ErrorCodeException {
		return null;
	}

	@Override
	public void deleteFile(String filename) throws ErrorCodeException {
		try {
			boolean deduplicationEnable = false;
			
			// The flag only records the prefix; the branch below strips whichever prefix is
			// present. Any other name is rejected with 5000100L.
			if(filename.startsWith("ddes://")) {
				deduplicationEnable = true;
			}

			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
				System.out.println("HDFSAPATPER DEBUG:" + filename);
			}else if(filename.startsWith("ddes://")) {
				filename =filename.replaceFirst("ddes://", "");
				System.out.println("deduplicationEnable DEBUG:" + filename);
			}else {
				throw new ErrorCodeException(5000100L);
			}

			Path path = new Path(filename);
			if (fs.exists(path)) {
				// The delete is recursive, so a directory is removed with its contents. A path
				// that does not exist is not an error, and the "Deleted" message is still printed.
				if (!fs.delete(path, true)) {
					throw new ErrorCodeException(5000100L);
				}
			}
			System.out.println(filename + " File Deleted");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(5000100L);
		}
	}

	@Override
	public long storeFile(String filename, InputStream in, final Handler handler) throws ErrorCodeException {
		long bytesWritten = 0;
		FSDataOutputStream out = null;
		try {

			filename = Utils.purifyFileName(filename);

			Path path = new Path(filename);

			final int bufferSize = 256 * 1024;

			// overwrite=true replaces an existing file. The callback adds the full 256 KiB buffer
			// size on each call, so the reported figure is calls × 262144 rather than the exact
			// bytes; after three calls it sends "786432".
			out = fs.create(path, true, bufferSize, new Progressable() {
				private int bytesTransferred = 0;

				@Override
				public void progress() {
					if (null != handler) {
						this.bytesTransferred += bufferSize;
						if (null != handler) {
							handler.setUserData("bytesTransferred", String.valueOf(bytesTransferred));
							handler.handle();
						}
					}
				}
			});

			// Util.copyStream returns the total number of bytes copied. It throws
			// CopyStreamException, an IOException subclass, which is why that catch has to come
			// before the IOException catch.
			bytesWritten = Util.copyStream(in, out);
			out.close();
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		} finally {
			// Hadoop's IOUtils.closeStream closes quietly and accepts null, so it also covers the
			// case where create failed and out was never assigned.
			IOUtils.closeStream(out);
		}
		return bytesWritten;
	}

	@Override
	public long storeFile(String filename, InputStream in, long fileSize, final Handler handler) throws ErrorCodeException {
		long bytesWritten = 0;
		FSDataOutputStream out = null;
		try {
			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
			}
			filename = Utils.purifyFileName(filename);
			System.out.println("HDFSAPATPER DEBUG:" + filename);
			Path path = new Path(filename);

			

			final int bufferSize = 256 * 1024;
			// This is integer long division, so ceil changes nothing and the result is
			// 512*(fileSize/512 + 1). For 1000 bytes that is 512*2 = 1024; for 1024 bytes it is
			// 512*3 = 1536. The block is always a multiple of 512 larger than the file, so the
			// file fits in one block; it is a long, as files pass 2 GB.
			long file_blocksize= (long) (512*(Math.ceil(fileSize/512L)+1));
			// Only a negative fileSize can give less than 512; for example, -2000 gives 512*(-3+1)
			// = -1024, which is then raised to 512.
			if(file_blocksize<512)
			  file_blocksize = 512;


			// Uses the adapter's fixed totalReplicas and the per-file block size worked out above,
			// instead of the file system defaults.
			out = fs.create(path, true, bufferSize, this.totalReplicas, file_blocksize, new Progressable() {
				private int bytesTransferred = 0;

				@Override
				public void progress() {
					if (null != handler) {
						this.bytesTransferred += bufferSize;
						if (null != handler) {
							handler.setUserData("bytesTransferred", String.valueOf(bytesTransferred));
							handler.handle();
						}
					}
				}
			});

			bytesWritten = Util.copyStream(in, out);
			
			out.close();
			// The checksum is taken after close, once the file is complete.
			System.out.println("Checksum:" + Filterfs.getFileChecksum(path));
			System.out.println("Debug---Upload Complete:" + filename);
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		} finally {
			IOUtils.closeStream(out);
		}
		return bytesWritten;
	}

	
	
	@Override
	public Map<String, Object> storeFileReturnMap(String filename, InputStream in, long fileSize,int replicas, final Handler handler) throws ErrorCodeException {

		Map<String, Object> returnValues = new Hashtable<String, Object>();
		long bytesWritten = 0;
		String fileMD5="";
		String filesha_256 = "";
		boolean deduplicationEnable = false;
		Path path = null;
		FSDataOutputStream out = null;
		try {
			//Step 1: Check File Name;
			System.out.println("DEV__DEBUG:"+filename);
			if(filename.startsWith("ddes://")) {
				deduplicationEnable = true;
			}

			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
				System.out.println("HDFSAPATPER DEBUG:" + filename);
			}else if(filename.startsWith("ddes://")) {
				filename =filename.replaceFirst("ddes://", "");
				System.out.println("deduplicationEnable DEBUG:" + filename);
			}else {
				throw new ErrorCodeException(5000100L);
			}
			path = new Path(filename);
			//Step 2: Block Size Settings
			int file_blocksize=0;
			final int bufferSize = 256 * 1024;
			if(fileSize > 0) {
				// For 1000 bytes this gives 512*1 = 512, and for 1536 bytes 512*3 = 1536. The
				// value is replaced at the 1 GB assignment below.
				file_blocksize= 512*(int)Math.floor(fileSize/512.0);
				if(file_blocksize<512)
				  file_blocksize = 512;
				
			}else {
				file_blocksize = 512;
			}
			
			//Step 3: Configuration Settings
			//Set BlockSize To 1GB
			file_blocksize = 1024*1024*1024;
			
			// Requests above the configured maximum are lowered to it. With a maximum of 3, a
			// request for 5 becomes 3, while a request for 2 stays 2, and the value is cast to
			// short for create.
			if(cm.$HDFSMaxReplicas() < replicas) {
				replicas = cm.$HDFSMaxReplicas();
			}
			//Step 4: Store To Files
			out = fs.create(path, true, bufferSize, (short)replicas, file_blocksize);
			
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");

	         
	        byte[] dataBytes = new byte[bufferSize];
	         
	        int nread = 0; 
	        //Step 5:Write With Message Digest
	        while ((nread = in.read(dataBytes)) != -1) {
	        	 out.write(dataBytes, 0, nread);
	        	 bytesWritten+=nread;
	        	 md5Digest.update (dataBytes, 0, nread);
	        	 sha256Digest.update(dataBytes, 0, nread);
	        };  
	        
	        byte[] mdbytes = md5Digest.digest();
	        byte[] sha256bytes = sha256Digest.digest();
	        //convert the byte to hex format
	        StringBuffer MD5hexString = new StringBuffer();
	        StringBuffer SHA256hexString = new StringBuffer();
	    	for (int i = 0; i < mdbytes.length; i++) {
	    		// toHexString drops the leading zero, so a byte of 0x0a gives "a", and the '0' is
	    		// padded back to keep two digits per byte.
	    		String hex=Integer.toHexString(0xff & mdbytes[i]);
	   	     	if(hex.length()==1) MD5hexString.append('0');
	   	     	MD5hexString.append(hex);
	    	}
	    	System.out.println("Digest MD5 (in hex format):: " + MD5hexString.toString());
	    	
	    	
	    	for (int i = 0; i < sha256bytes.length; i++) {
	    		// Adding 0x100 always gives three hex digits, and substring(1) drops the leading
	    		// '1'. A byte of 0x0a becomes 0x10a, then "10a", then "0a".
	    		SHA256hexString.append(Integer.toString((sha256bytes[i] & 0xff) + 0x100, 16).substring(1));
	    	}
	    	System.out.println("Digest SHA-256 (in hex format):: " + SHA256hexString.toString());

	       //Step 6: Get The MD5
	    	fileMD5 = MD5hexString.toString();
	    	filesha_256 = SHA256hexString.toString();
	    	
	    	out.close();
	    	// The caller's input stream is closed here once it is fully read.
	    	in.close();

    		if(deduplicationEnable) {
    			// Content already stored under its SHA-256 name: drop the new copy
    			if(fs.exists(new Path("ddes/"+filesha_256))) {
    				System.out.println("DEV__DEBUG___EXIST_SHA256 FILE OF:"+filesha_256);
    					// Non-recursive delete of the just-written copy; the returned map still
    					// reports its hashes and byte count, which match the stored copy.
    					fs.delete(path,false);
    			}else {
    					// The rename makes the content address the file's name, relative to the
    					// chunk directory.
    					fs.rename(path, new Path("ddes/"+filesha_256));
    			}
    		}
			System.out.println("Debug---Upload Complete:" + filename+",bytesWritten:"+bytesWritten+",fileSize:"+fileSize);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partial output is closed and deleted when path was already set,
			// so no half-written file is left. Every error is then reported as 5000100L.
			IOUtils.closeStream(out);
			try {
				if(path != null && fs.exists(path))
				 fs.delete(path,true);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			throw new ErrorCodeException(5000100L);
		}
		

		returnValues.put(BYTESWRITTEN, bytesWritten);
		returnValues.put(FILEMD5, fileMD5);
		returnValues.put(FILE_SHA_256, filesha_256);
		return returnValues;
	}
	
	
	
	
	
	@Override
	public long appendFile(String filename, InputStream in) throws ErrorCodeException {
		long bytesWritten = 0;
		try {

			filename = Utils.purifyFileName(filename);

			Path path = new Path(filename);

			boolean isExisted = fs.exists(path);
			FSDataOutputStream out;

			// A new file gets a 1 KiB buffer, a block size of 1024*5000 = 5,120,000 bytes and
			// totalReplicas; an existing file is reopened for append instead.
			if (!isExisted) {
				final int bufferSize = 1024;
				out = fs.create(path, true, bufferSize, this.totalReplicas, 1024 * 5000);
				bytesWritten = Util.copyStream(in, out);
				out.close();
			} else {

				out = fs.append(path);

				bytesWritten = Util.copyStream(in, out);
				out.close();
				System.out.println("Debug---Upload Complete:" + filename);
			}

		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
		return bytesWritten;
	}

	@Override
	public long retrieveFile(String filename, OutputStream out, OutputStream out2) throws ErrorCodeException {
		long bytesWritten = 0;
		try {
			boolean deduplicationEnable = false;
			
			if(filename.startsWith("ddes://")) {
				deduplicationEnable = true;
			}

			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
				System.out.println("Get Object  HDFSAPATPER DEBUG:" + filename);
			}else if(filename.startsWith("ddes://")) {
				filename =filename.replaceFirst("ddes://", "");
				System.out.println("Get Object deduplicationEnable DEBUG:" + filename);
			}else {
				throw new ErrorCodeException(5000100L);
			}

			Path path = new Path(filename);

			if (!fs.exists(path))
				throw new InnerException("File - not found in file system", 40000401L);

			System.out.println("--------------FileSize:" + fs.getFileStatus(path).getLen());

			FSDataInputStream in = fs.open(path);
			byte buf[] = new byte[16384];
			int len;
			// read returns -1 at end of stream, which ends the loop. Each chunk goes to the
			// optional second stream first and then to out, so both receive the same bytes in the
			// same order.
			while ((len = in.read(buf)) > 0) {
				if (out2 != null) {
					out2.write(buf, 0, len);
				}
				out.write(buf, 0, len);
				bytesWritten += len;
			}

			in.close();
			// Both destination streams are closed here, so callers must not write to them
			// afterwards.
			if (out != null) {
				out.close();
			}
			if (out2 != null) {
				out2.close();
			}
		} catch (InnerException e) {
			e.printStackTrace();
			// InnerException carries its own code, for example 40000401L for a missing file, and
			// it is passed through unchanged.
			throw new ErrorCodeException(e.getErrorCode());

		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
		return bytesWritten;
	}
	
	@Override
	public String copyToCacheFolder(String filename,String CacheRootFolderSrc,String cachedFileName) throws ErrorCodeException {
			try {
				boolean deduplicationEnable = false;
				
				if(filename.startsWith("ddes://")) {
					deduplicationEnable = true;
				}

				if (filename.startsWith("hadoop://")) {
					filename = filename.replaceFirst("hadoop://", "");
					System.out.println("Get Object  HDFSAPATPER DEBUG:" + filename);
				}else if(filename.startsWith("ddes://")) {
					filename =filename.replaceFirst("ddes://", "");
					System.out.println("Get Object deduplicationEnable DEBUG:" + filename);
				}else {
					throw new ErrorCodeException(5000100L);
				}
				Path path = new Path(filename);
				long avaiableSpace = 0;
				File CacheRootFolder = new File(CacheRootFolderSrc);
				// The cache root must already exist. The free-space check compares its free bytes
				// with the source length, so a 2 GB file against 1 GB free fails with 5000300L.
				if(!CacheRootFolder.exists()) {
					throw new ErrorCodeException(5000100L);
				} else {
					avaiableSpace = CacheRootFolder.getFreeSpace();
					System.out.println("DEV_DEBUG_avaiableSpace:"+avaiableSpace);
				}
	
				// A missing source returns null rather than throwing; callers must check for it.
				if (!fs.exists(path))
					return null;
				
				
				if(avaiableSpace < fs.getFileStatus(path).getLen())
					throw new ErrorCodeException(5000300L);
				FSDataInputStream in = fs.open(path);
				// The cached copy is named CacheRootFolder/cachedFileName, and an existing file
				// with that name is overwritten.
				FileOutputStream out = new FileOutputStream(CacheRootFolder+"/"+cachedFileName);
				//Get MD5
				MessageDigest md5Digest = MessageDigest.getInstance("MD5");
		         
		        byte[] dataBytes = new byte[1024];
		         
		        int nread = 0; 
		        //Write With Message Digest
		        while ((nread = in.read(dataBytes)) != -1) {
		        	 out.write(dataBytes, 0, nread);
		        	 md5Digest.update (dataBytes, 0, nread);
		        };  
		        out.close();
		        in.close();
		        
		        
		        byte[] mdbytes = md5Digest.digest();
		        //convert the byte to hex format
		        StringBuffer MD5hexString = new StringBuffer();
		    	for (int i = 0; i < mdbytes.length; i++) {
		    		String hex=Integer.toHexString(0xff & mdbytes[i]);
		   	     	if(hex.length()==1) MD5hexString.append('0');
		   	     	MD5hexString.append(hex);
		    	}
		    	System.out.println("DEV_DEBUG___fs.FileMD5"+MD5hexString.toString());
				// Returns the MD5 of the bytes copied, as lowercase hex with two digits per byte.
				return MD5hexString.toString();
			} catch (ErrorCodeException e) {
					throw e;
			} catch (CopyStreamException e) {
					e.printStackTrace();
					throw new ErrorCodeException(40000200L);
			} catch (IOException e) {
					e.printStackTrace();
					throw new ErrorCodeException(40000200L);
			} catch (Exception e) {
					e.printStackTrace();
					throw new ErrorCodeException(80000001L);
			}
		}
	
	
	@Override
	public InputStream retrieveFile(String filename) throws ErrorCodeException {
		long bytesWritten = 0;
		try {
			boolean deduplicationEnable = false;
			
			if(filename.startsWith("ddes://")) {
				deduplicationEnable = true;
			}

			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
				System.out.println("Get Object  HDFSAPATPER DEBUG:" + filename);
			}else if(filename.startsWith("ddes://")) {
				filename =filename.replaceFirst("ddes://", "");
				System.out.println("Get Object deduplicationEnable DEBUG:" + filename);
			}else {
				throw new ErrorCodeException(5000100L);
			}

			
			Path path = new Path(filename);

			if (!fs.exists(path))
				throw new InnerException("File - not found in file system", 40000401L);

			
			// The stream is returned open, so the caller owns it and must close it.
			FSDataInputStream in = fs.open(path);
			return in;
		} catch (InnerException e) {
			e.printStackTrace();
			throw new ErrorCodeException(e.getErrorCode());

		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
	}
	
	
	
	@Override
	public long retrieveFile(String filename, OutputStream out, long offset, int length) throws ErrorCodeException {
		FSDataInputStream in = null;
		BufferedInputStream bis = null;
		long bytesWritten = 0;
		try {

			filename = Utils.purifyFileName(filename);
			// The whole requested range is held in memory, so length limits the memory used.
			byte[] buffer = new byte[length];

			Path path = new Path(filename);

			if (!fs.exists(path))
				throw new InnerException("File - not found in file system", 40000401L);

			FileStatus status = fs.getFileStatus(path);

			// Check Size
			if (status.getLen() < offset + length)
				throw new InnerException("File - exceed max buffer size", 40000503L);

			in = fs.open(path);
			// This positional read fills the whole buffer from offset and throws if fewer bytes
			// are available.
			in.readFully(offset, buffer, 0, length);

			bis = new BufferedInputStream(new ByteArrayInputStream(buffer));

			// On success this returns length, since the buffer is always full.
			bytesWritten = Util.copyStream(bis, out);

			bis.close();
			in.close();
		} catch (InnerException e) {
			throw new ErrorCodeException(e.getErrorCode());
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
		return bytesWritten;
	}

	@Override
	public void copy(String from, String to) throws ErrorCodeException {
		try {
			if (from.startsWith("hadoop://")) {
				from = from.replaceFirst("hadoop://", "");
			}else if(from.startsWith("ddes://")) {
				from =from.replaceFirst("ddes://", "");
			}
			if (to.startsWith("hadoop://")) {
				to = to.replaceFirst("hadoop://", "");
			}

			System.out.println("----------------starting to copy----------");

			// deleteSource=false keeps the original, and overwrite=true replaces an existing
			// destination. Source and destination both live on this adapter's file system.
			FileUtil.copy(fs, new Path(from), fs, new Path(to), false, true, fs.getConf());

			System.out.println("----------------end copy----------");
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
	}

	@Override
	public void rename(String from, String to) throws ErrorCodeException {
		try {

			from = Utils.purifyFileName(from);
			to = Utils.purifyFileName(to);

			// Hadoop reports many rename failures by returning false, so that is turned into an
			// IOException and mapped to 40000200L.
			if (!fs.rename(new Path(from), new Path(to)))
				throw new IOException("Rename failed: " + from);

		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
	}

	@Override
	public long getFileSize(String filename) throws ErrorCodeException {
		long fileSize = -1;
		try {

			filename = Utils.purifyFileName(filename);

			Path path = new Path(filename);
			FileStatus status = fs.getFileStatus(path);

			fileSize = status.getLen();

		} catch (FileNotFoundException e) {
			fileSize = -1;
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		}
		return fileSize;
	}

	@Override
	public void createDir(String dirName) throws ErrorCodeException {
		try {
			Path path = new Path(dirName);
			if (!fs.exists(path)) {
				// mkdirs also creates any missing parent directories.
				fs.mkdirs(path);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(5000100L);
		}
	}

	/* Direct Complete Multipart Upload */
	@Override
	public Map<String, Object> completeMultiUploads(String bucketNameAndUploadID, String targetLocation,
			@SuppressWarnings("rawtypes") Map parts, int replicas, final Handler handler) throws ErrorCodeException {

		// The returned map carries bytesWritten (the summed part lengths) and fileMD5; fileSHA256
		// is not set.
		Map<String, Object> returnValues = new Hashtable<String, Object>();
		long fileSize=0;
		long bytesWritten = 0;
		String fileMD5="";
		FSDataOutputStream out = null;
		InputStream in = null;
		try {

			String filename = targetLocation;
			if (filename.startsWith("hadoop://")) {
				filename = filename.replaceFirst("hadoop://", "");
			}

			System.out.println("HDFSAPATPER DEBUG:" + filename);

			Path path = new Path(filename);
			
			
			long file_blocksize=0;

			final int bufferSize = 256 * 1024;

			// Calculate Each Parts
			@SuppressWarnings("rawtypes")
			Set entries = parts.keySet();
			// Obtaining an iterator for the entry set
			@SuppressWarnings("unchecked")
			Iterator<String> itrKeys = entries.iterator();
			// Check every part exists and sum up their lengths
			while (itrKeys.hasNext()) {
				// Keys must be Strings, since the raw key set is iterated as Iterator<String>;
				// each key names a part stored at bucketNameAndUploadID/key.
				String partNumber = itrKeys.next();
				if (fs.exists(new Path(bucketNameAndUploadID + "/" + partNumber))) {
				} else {
					throw new ErrorCodeException(40000200L);
				}
				fileSize += fs.getLength(new Path(bucketNameAndUploadID + "/" + partNumber));
			}
			
			
			if(fileSize > 0) {
				// Same rounding as storeFile: for a combined 1000 bytes it gives 512*(1+1) = 1024.
				file_blocksize= (long) (512*(Math.ceil(fileSize/512L)+1));
				if(file_blocksize<512)
				  file_blocksize = 512;
			}else {
				file_blocksize = 512;
			}
			
			System.out.println("Debug-----------file_blocksize:"+file_blocksize);
			
			
			
			
			
			
			// Same clamp as storeFileReturnMap: requests above the configured maximum are lowered
			// to it.
			if(cm.$HDFSMaxReplicas() < replicas) {
				replicas = cm.$HDFSMaxReplicas();
			}
			
			out = fs.create(path, true, bufferSize, (short)replicas, file_blocksize);
			
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Merge all parts into the target file
			entries = parts.keySet();
			// Parts are joined in the key set's iteration order, so the map type the caller
			// supplies decides the byte order of the result; a sorted map gives part-number order.
			itrKeys = entries.iterator();

			while (itrKeys.hasNext()) {
				String partNumber = itrKeys.next();
				if (fs.exists(new Path(bucketNameAndUploadID + "/" + partNumber))) {
				} else {
					throw new ErrorCodeException(40000200L);
				}
				in = new DigestInputStream(fs.open(new Path(bucketNameAndUploadID + "/" + partNumber)), md);
				// close=false keeps out open across parts, and each part's input is closed on its
				// own.
				IOUtils.copyBytes(in, out, bufferSize, false);
				in.close();
			}
			// Taken after the last part, so it is the MD5 of the whole joined file.
			byte[] digest = md.digest();
			
			out.close();
			
			String hexString = "";
			for (int i = 0; i < digest.length; i++) {
			    // Same three-digit trick as in storeFileReturnMap: 0x0a becomes "10a", then "0a".
			    hexString += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
			}
			fileMD5 = hexString;
			System.out.println("digest:"+fileMD5);
			System.out.println("Algorithm:"+fs.getFileChecksum(path).getAlgorithmName().toString());
			System.out.println("Checksum:" + fileMD5);
			System.out.println("Debug---Upload Complete:" + filename);
		} catch (CopyStreamException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ErrorCodeException(40000200L);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorCodeException(80000001L);
		} finally {
			IOUtils.closeStream(in);
			IOUtils.closeStream(out);
		}

		// The reported size is the sum of part lengths from the first pass, not a count of bytes
		// actually copied.
		returnValues.put(BYTESWRITTEN, fileSize);
		returnValues.put(FILEMD5, fileMD5);
		return returnValues;
	}

	
	/**
	 * Only calls FSAdapter.getInstance(), and the returned adapter is discarded.
	 */
	public static void main(String[] args) {
		//get HDFS Adapter
		FSAdapter.getInstance();
	}
	
}
