package at.allaza.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class provides methods to inspect jar files.
 */
public class UnzipTools {
	static Logger log = Logger.getLogger(UnzipTools.class.getName());

	private UnzipTools(){
		
	}
	

	
	private final static int DATA_BLOCK_SIZE = 2048;



	
	/**
	 * Extracts a file from a single zip file.  
	 * 
	 * @param zipFile is the filename for the zip file to be checked
	 * @param filename is the filename for the file to be extracted. Please use
	 * slashes to separate hierarchy levels. It is mainly used for files located inside
	 * sub folders.
	 * @param destinationDir specifies the base directory where the file has to be located
	 * @param preserveJarHierarchy specifies if the hierarchy of the file inside the jar file should
	 * be preserved. If true the hierarchy will be kept. If false only the name of the file is used
	 * and located directly below the destinationDir folder.
	 * @throws IOException
	 */
	public static void extractFileFromZip(String zipFile, String filename,
			String destinationDir, boolean preserveJarHierarchy)
				throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile must not be null");
		}
		
		if(filename == null){
			throw new IllegalArgumentException("fileName must not be null");
		}
		
		if(destinationDir == null){
			throw new IllegalArgumentException("baseDir must not be null");
		}

		String hierarchyToIgnore = null;

		try (ZipFile zip = new ZipFile(zipFile)) {
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
		
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if(entry.getName().equals(filename)){
					// The part to cut is taken from the matching entry and then reused.
					if(hierarchyToIgnore==null){
						hierarchyToIgnore = getPartOfHierarchyToIgnore(destinationDir, entry);
					} 
					dump(zip, entry, destinationDir, hierarchyToIgnore, preserveJarHierarchy);
					//no more searching for this file is needed, since filenames are unique. 
					return;
				}
			}
		}

	}
	
	
	/**
	 * constructs an input stream from a ZipEntry in a zipFile.
	 * 
	 * @param zipFile the file to be inspected
	 * @param zipEntryName is the name of an entry in the zip file.
	 * In case the zip entry is in a sub-directory it must be specified using slashes.
	 * @return the stream to the zip entry
	 * @throws IOException in case an error occurs
	 */
	public static InputStream openStreamFromZipEntry(String zipFile, 
			String zipEntryName) throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile must not be null");
		}
		
		if(zipEntryName == null){
			throw new IllegalArgumentException("fileName must not be null");
		}

		ZipFile zip = new ZipFile(zipFile);
		ZipEntry zipEntry = new ZipEntry(zipEntryName);
		// ZipFile.getInputStream returns null when the archive has no entry of that name. That
		// case is reported as an UnsupportedOperationException.
		InputStream istr = zip.getInputStream(zipEntry);
		
		if(istr==null){
			throw new UnsupportedOperationException("zip file '"+zipFile+"'" +
					" does not contain an entry '"+zipEntryName);
		}
		
		//read the whole entry into memory so the zip file can be closed...
		byte[] bytes = FileTools.readStreamIntoByteArray(istr);
		//close zip stream...
		istr.close();
		//close zip file...
		zip.close();
		
		// The content was copied into memory, so the returned stream stays readable after the
		// archive is closed.
		InputStream returnValue = new ByteArrayInputStream(bytes);
		
		return returnValue;
	}
	
	
	/**
	 * Writes a stream as a single zip entry into a new zip file.
	 * 
	 * @param zipFile the file to be written into
	 * @param zipEntryName the name of the zip entry
	 * @param stream the content of the zip entry
	 * @throws IOException 
	 */
	public static void writeStreamIntoZipFile(String zipFile, String zipEntryName, InputStream stream) throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile may not be null");
		}
		
		if(zipEntryName == null){
			throw new IllegalArgumentException("fileName may not be null");
		}
		
		if(stream == null){
			throw new IllegalArgumentException("stream may not be null");
		}

		ZipEntry zipEntry = new ZipEntry(zipEntryName);
		
		// An existing file at zipFile is overwritten, and the archive holds exactly one entry.
		FileOutputStream fileOut = new FileOutputStream(zipFile);
		ZipOutputStream zip = new ZipOutputStream(fileOut);

		zip.putNextEntry(zipEntry);
		
		byte[] bytes = FileTools.readStreamIntoByteArray(stream);
		
		zip.write(bytes, 0, bytes.length);
		
		//close the stream
		zip.close();
	}


	/**
	 * Creates a new zip archive at a specified position
	 * 
	 * @param zipFile the file that will be created.
	 * @return the output stream of the new zip archive
	 * @throws IOException 
	 */
	public static ZipOutputStream createNewZipArchive(String zipFile) throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile may not be null");
		}

		// The caller owns the returned stream and has to close it, or the archive stays
		// incomplete.
		FileOutputStream fileOut = new FileOutputStream(zipFile);
		ZipOutputStream zip = new ZipOutputStream(fileOut);

		return zip;
	}
	
	
	/**
	 * writes a stream into the next entry of an open zip file. The stream has to be closed.
	 * @param zip the opened zip file.
	 * @param zipEntryName the name of the zip entry (path relative to zip file).
	 * @param stream the content of the zip entry
	 * @throws IOException
	 */
	public static void writeStreamIntoZipFile(ZipOutputStream zip, String zipEntryName, InputStream stream) throws IOException {

		if(zip == null){
			throw new IllegalArgumentException("zip archive may not be null");
		}
		
		if(zipEntryName == null){
			throw new IllegalArgumentException("fileName may not be null");
		}
		
		if(stream == null){
			throw new IllegalArgumentException("stream may not be null");
		}

		// The entry is left open and the archive is not closed here. The caller adds further
		// entries and closes the ZipOutputStream, which completes the archive.
		ZipEntry zipEntry = new ZipEntry(zipEntryName);
		
		zip.putNextEntry(zipEntry);
		
		byte[] bytes = FileTools.readStreamIntoByteArray(stream);
		
		zip.write(bytes, 0, bytes.length);
		
	}
	
	
	
	
	/**
	 * Extracts a folder from a single zip file.  
	 * 
	 * @param zipFile is the filename for the zip file to be checked
	 * @param filename is the filename for the folder to be extracted. Please use
	 * slashes to separate hierarchy levels. It is mainly used for files located inside
	 * sub folders.
	 * @param destinationDir specifies the base directory where the file has to be located
	 * @param preserveJarHierarchy specifies if the hierarchy of the file inside the jar file should
	 * be preserved. If true the hierarchy will be copied. 
	 * @throws IOException
	 */
	public static void extractFolderFromZip(String zipFile, String filename,
			String destinationDir, boolean preserveJarHierarchy)
				throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile must not be null");
		}
		
		if(filename == null){
			throw new IllegalArgumentException("fileName must not be null");
		}
		
		if(destinationDir == null){
			throw new IllegalArgumentException("baseDir must not be null");
		}
		
		// The destination is given a final slash and resolved once. Entry names can then be
		// appended directly, and the inside-directory check compares against the same base.
		destinationDir = FileTools.setFinalDirectorySlash(destinationDir);
		destinationDir = FileTools.resolvePath(destinationDir, true);

		String hierarchyToIgnore = "";

		try (ZipFile zip = new ZipFile(zipFile)) {
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
		
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// A match is a containment test anywhere in the path, not only at the start. "conf"
				// also selects "a/conf/x.xml".
				if(isSubsequenceOf(entry.getName(), filename)){
					// Zip directory entries are recognised by their trailing slash. They are created
					// as folders instead of being written as files.
					if(entry.getName().endsWith("/")){
						//it's a sub-folder and has to be typically created beforehand...
						File file = null;
						if(preserveJarHierarchy){
							file = new File(destinationDir+entry.getName());
						} else {
							//construct the part of the file hierarchy that has be cut
							//off before extracting.
							if(hierarchyToIgnore.length()==0){
								hierarchyToIgnore = getPartOfHierarchyToIgnore(destinationDir, entry);
							}
						
							file = new File(destinationDir+changePathHierarchy(entry.getName(), hierarchyToIgnore));
						}
					
						ensureInsideDirectory(destinationDir, file, entry.getName());
						if(!file.exists()){
							file.mkdirs();
						}
					} else {
						// Files get the same one-time prefix as folders when the hierarchy is
						// flattened. With preserveJarHierarchy true, the prefix stays empty and dump
						// keeps the full entry name.
						if(!preserveJarHierarchy && hierarchyToIgnore.length()==0){
							hierarchyToIgnore = getPartOfHierarchyToIgnore(destinationDir, entry);
						}
					
						dump(zip, entry, destinationDir, hierarchyToIgnore, preserveJarHierarchy);
					}
				}
			}
		}
	}
	
	
	/**
	 * extracts a full zip file into a base folder.
	 * @param zipFile the zip file to be extracted
	 * @param destinationDir the base folder to extract into
	 * @return the number of zip entries found inside the zip file. The number also
	 * includes all files and folders located in any sub-folders.
	 * @throws IOException 
	 */
	public static int extractCompleteZip(String zipFile, String destinationDir) throws IOException {

		if(zipFile == null){
			throw new IllegalArgumentException("zipFile must not be null");
		}
		
		if(destinationDir == null){
			throw new IllegalArgumentException("baseDir must not be null");
		}
		
		destinationDir = FileTools.setFinalDirectorySlash(destinationDir);
		destinationDir = FileTools.resolvePath(destinationDir, true);

		String hierarchyToIgnore = "";

		ZipFile zip = new ZipFile(zipFile);
		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
		
		int numFiles = 0;
		while(entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();

				// Folders are created directly, while file entries are written with the full entry
				// path kept below destinationDir.
				if(entry.getName().endsWith("/")){
					//it's a sub-folder and has to be typically created beforehand...
					File file = null;

					file = new File(destinationDir+entry.getName());
					ensureInsideDirectory(destinationDir, file, entry.getName());
					
					if(!file.exists()){
						file.mkdirs();
					}
					
				} else {
					dump(zip, entry, destinationDir, hierarchyToIgnore, true);
				}
				// Folder entries and file entries are both counted, so the result equals the total
				// number of entries.
				numFiles++;			
		}
		
		//close the archive...
		zip.close();

		return numFiles;
	}

	/**
	 * change the hierarchy for a file that has to be dumped from a zip archive.
	 * @param oldFileName the original path of the file
	 * @param hierarchyToIgnore the part of the path to be removed
	 * @return the path without the ignored part of the hierarchy
	 */
	private static String changePathHierarchy(
			String oldFileName, String hierarchyToIgnore) {
		
		if(oldFileName==null){
			throw new IllegalArgumentException("oldFileName must not be null!");
		}
		
		if(hierarchyToIgnore==null){
			throw new IllegalArgumentException("hierarchyToIgnore must not be null!");
		}

		// File.getParent yields backslashes on Windows, while zip entry names use slashes. Both
		// are brought to slashes before the two are compared.
		String partToIgnore = hierarchyToIgnore.replaceAll("\\\\","/");
		String newFileName = "";
		
		if(oldFileName.contains(partToIgnore)){
			// Every literal occurrence of the ignored part followed by a slash is removed. For
			// example, "lib/conf/a.xml" with "lib/conf" becomes "a.xml".
			newFileName = oldFileName.replace(partToIgnore+"/", "");
		} else {
			//no change of pattern is needed.
			return oldFileName;
		}
		
		return newFileName;
	}

	
	/**
	 * This method dumps the file contents of a jar or zip file into a given output
	 * directory. Directory entries are only printed.
	 *
	 * @param zipFileName the file that will be extracted
	 * @param destination is the directory where the extracted files will be stored.
	 */
	public static void unzipFile( String zipFileName, String destination ) {
	
		try (ZipFile zipFile = new ZipFile(zipFileName)) {
			Enumeration<?> list = zipFile.entries();
				
			// The flag is always true, so every file entry is extracted and only directory entries
			// are printed.
			boolean dump_contents = true;
	
			while ( list.hasMoreElements() ) {
				ZipEntry ze = (ZipEntry) list.nextElement();
	
				if ( dump_contents && !ze.isDirectory() ) {
					dump( zipFile, ze, destination );
				} else {
					System.out.println( ze.getName() );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Checks if a sequence contains another one as a sub-sequence.
	 * 
	 * @param sequence the path to be checked
	 * @param subsequence the path to be searched for
	 * @return true if the sequence contains the non-empty subsequence
	 */
	private static boolean isSubsequenceOf(String sequence,
			String subsequence) {
		
		if(sequence == null){
			throw new IllegalArgumentException("Sequence must not be null!");
		}
		
		if(subsequence == null){
			throw new IllegalArgumentException("SubSequence must not be null!");
		}

		if(subsequence.length()==0 || subsequence.length()==0){
			return false;
		}
		
		// Wrapping both strings in File normalizes their separators to the platform form before
		// the containment test.
		File compareWith = new File(subsequence);
		String compareSequence = compareWith.getPath();
		
		File file = new File(sequence);
		String relativePath = file.getPath();

		if(relativePath.contains(compareSequence)){
			//sequence contains the subsequence
			return true;
		}
		
		//fall-through --> no comparison string found!
		return false;
	}
	

	/**
	 * Helper method to dump a zip Entry into an output directory
	 *
	 * @param zipFile the zip archive to dump the entry from
	 * @param zipEntry the entry to be dumped
	 * @param destDir the destination directory
	 * @throws IOException
	 */
	private static void dump( ZipFile zipFile, ZipEntry zipEntry, String destDir ) throws IOException  {
		
		dump(zipFile, zipEntry, destDir, "", true);

	}



	/**
	 * Dumps a zip entry into an output directory.
	 * 
	 * @param zipFile the zip archive to dump the entry from
	 * @param zipEntry the entry to be dumped
	 * @param destDir the destination directory to extract the entry to
	 * @param partToIgnore a part of the file hierarchy to ignore. This must be
	 * a part of the entry path.
	 * @param preserveJarHierarchy specifies if the path of the entry path
	 * within the zip archive has to be preserved or not...
	 * @throws IOException
	 */
	private static void dump(ZipFile zipFile, ZipEntry zipEntry, String destDir,
			String partToIgnore, boolean preserveJarHierarchy) throws IOException {

		if(zipFile==null){
			throw new IllegalArgumentException("zipFile must not be null!");
		}

		if(zipEntry==null){
			throw new IllegalArgumentException("zipEntry must not be null!");
		}

		if(destDir==null){
			throw new IllegalArgumentException("destDir must not be null!");
		}

		if(partToIgnore==null){
			throw new IllegalArgumentException("partToIgnore must not be null");
		}
	
		String out = "";
		if(preserveJarHierarchy){
			out = FileTools.setFinalDirectorySlash(destDir)+zipEntry.getName();
			log.finer(">>>>> "+out);
		} else {
			String fileName = partToIgnore.length()>0 ? changePathHierarchy(zipEntry.getName(), partToIgnore) : zipEntry.getName();
			out = FileTools.setFinalDirectorySlash(destDir)+fileName;
			log.finer(">>>>> "+out);
		}
		log.finer("-->"+out);
		out = FileTools.resolvePath(out);
		log.finer("-->"+out);
		if(out == null){
			throw new IOException("zip entry '"+zipEntry.getName()+"' is located outside of the destination directory");
		}
		// Every resolved target is checked against destDir before any byte is written, so an entry
		// name containing ".." cannot place a file outside the destination.
		if(out != null && out.length()>0){
			ensureInsideDirectory(destDir, new File(out), zipEntry.getName());
		}
		InputStream istr = zipFile.getInputStream( zipEntry );
		BufferedInputStream bis = new BufferedInputStream( istr );
		File mkdir = new File( out );

		// The parent folders of the target file are created first, because FileOutputStream does
		// not create missing directories.
		mkdir = new File( mkdir.getParent() );
		mkdir.mkdirs();
	
		FileOutputStream fos = new FileOutputStream( out );
		
		int sz = (int) zipEntry.getSize();
	    // Bytes are copied in blocks of at most DATA_BLOCK_SIZE, capped by the bytes still due, so
	    // no more than the declared entry size is written. For a 5000-byte entry the reads are
	    // 2048, 2048 and 904, after which sz is 0 and the loop ends.
		byte[] buf = new byte[DATA_BLOCK_SIZE];
	    int ln = 0;
	
	    while ( sz > 0 && (( ln = bis.read( buf, 0, Math.min(DATA_BLOCK_SIZE, sz))) != -1 ) ) {
	        fos.write(buf, 0, ln);
	        sz -= ln;
	    }
	
	    bis.close();
	    istr.close();
	    fos.flush();
	    fos.close();
	}



	/**
	 * Makes sure that a file extracted from a zip archive is located
	 * inside the given base directory.
	 *
	 * @param baseDir the base directory
	 * @param target the file to be written
	 * @param entryName the name of the zip entry
	 * @throws IOException if the file is located outside of the base directory
	 */
	private static void ensureInsideDirectory(String baseDir, File target,
			String entryName) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links on both sides, so the
		// comparison is made on the real locations.
		File base = new File(baseDir).getCanonicalFile();
		File canonicalTarget = target.getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling folder with a longer name from passing the prefix
		// test. With base "/tmp/out", the path "/tmp/outside/x" is rejected. The base directory
		// itself is accepted by the equals test.
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		if(!canonicalTarget.equals(base)
				&& !canonicalTarget.getPath().startsWith(basePath)){
			throw new IOException("zip entry '"+entryName
					+"' is located outside of the destination directory");
		}
	}



	/**
	 * evaluates the part of the hierarchy that shall be ignored while
	 * extracting files.
	 * 
	 * @param oldDestinationDir the destination directory (not used)
	 * @param zipEntry the entry whose parent path is evaluated
	 * @return the hierarchy which has to be ignored
	 */
	private static String getPartOfHierarchyToIgnore(String oldDestinationDir,
			ZipEntry zipEntry) {
			
			if(zipEntry==null){
				throw new IllegalArgumentException("zipEntry must not be null!");
			}
			
			// The ignored part is the folder path of the entry, e.g. "lib/conf" for
			// "lib/conf/a.xml" and for the folder entry "lib/conf/". For a file at the archive
			// root, getParent returns null and nothing is ignored.
			String nameAbs = zipEntry.getName();
			File file = new File(nameAbs);
			String parent = zipEntry.isDirectory() ? file.getPath() : file.getParent();
			
			return parent == null ? "" : parent;
	}
	

	
	/**
	 * Provides a list of the files inside a particular jar file. If the jar file
	 * does not exist it returns an empty list.
	 *
	 * @param zipFileName is the name of the file
	 * @param pathPrefixFilter only entries starting with this prefix are returned;
	 * the prefix is cut off. If null, all entries are returned.
	 * @param onlyReturnFiles specifies if just the entries that are files
	 * or just the entries that are directories shall be returned.
	 * @return a String values containing the names of the files or directories
	 * found in the zip file
	 */
	public static String [] getFileList( String zipFileName,
			String pathPrefixFilter, boolean onlyReturnFiles ) {

		// When the archive cannot be read, the error is printed and an empty array is returned,
		// never null.
		String [] returnValue = new String[0];
		List<String> returnList = new LinkedList<String>();
	
		String zipFile = FileTools.removeFileUrlPrefix(zipFileName);
		log.fine("File: "+zipFile);
		
		try ( ZipFile zipf = new ZipFile( zipFile ) ) {

			Enumeration<?> list = zipf.entries();

			while( list.hasMoreElements() ) {
				ZipEntry ze = (ZipEntry) list.nextElement();
				String name = ze.getName();
				if ( ze.isDirectory() ) {
					//put directory name to return list - everything else is ignored
					if ( !onlyReturnFiles ) { 	//return only if not only files had to be returned
						if(checkEntry(pathPrefixFilter, name)){
							String entry = null;
							if(pathPrefixFilter!=null){
								// The filter prefix is cut off, so names are relative to it. For
								// example, "META-INF/x/" with the prefix "META-INF/" gives "x".
								entry = name.substring(pathPrefixFilter.length());
							} else {
								entry = name;
							}
							log.fine("READY: <"+entry+">, l: "+entry.length());
							// An empty remainder is the prefix folder itself and is skipped.
							// Otherwise the trailing slash of the folder name is dropped, e.g.
							// "x/" becomes "x".
							if(entry.length()>0){
								entry = entry.substring(0, entry.length()-1);
								returnList.add(entry);
							}
						}
					}
				} else {
					//only return file names if not only directory names had to be returned
					if ( onlyReturnFiles ) { 	//return only if files had to be returned
						if(checkEntry(pathPrefixFilter, name)){
							String fileName = null;
							if(pathPrefixFilter!=null){
								fileName = name.substring(pathPrefixFilter.length());
							} else {
								fileName = name;
							}
							//remove slash at the beginning of the name, if thats the case.
							if(fileName.startsWith("/") || fileName.startsWith("\\")){
								fileName = fileName.substring(1);
							}
							returnList.add(fileName);
						}
					}
				}
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		if(returnList.size()>0){
			returnValue = returnList.toArray(new String[returnList.size()]);	
		}
		return returnValue;
	}
	
	private static boolean checkEntry(String path, String file){
		
		// A null filter accepts every entry. Otherwise entries are matched by a plain string
		// prefix.
		if(path == null){
			return true;
		} else {
			return (file.startsWith(path));
		}
	}
}
