/*
 * Reads a whole file as one UTF-8 string, turning IOException into UncheckedIOException.
 */
package com.ralnorix.cloudmining.ml.NLP.TextAnalysis.OperationBeExtract;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

//读取整个文本文件(UTF-8)
public class ReadFile {
	private String filePath;

	public ReadFile(String filePath){
		this.filePath = filePath;
	}

	public String readFileContent(){
		try {
			// The entire file is held in memory at once; malformed UTF-8 bytes become replacement
			// characters.
			return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
