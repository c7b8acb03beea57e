/*
 * Generates SRT subtitles for a video by running a speech-to-text executable over chunks of its
 * audio, then optionally translating the text to Korean. runJob calls the steps in a fixed order
 * inside a progress dialog: prepareAudio fills audioNameList with the split WAV chunk names,
 * runWhisper passes them all to one process, readJson loads each chunk's JSON file into
 * Transcription objects, korTransText fills in their translated text, and makeSubtitle writes the
 * SRT. The static directory path, executable path and DEPEND_FILE_CHECKED flag are shared by all
 * instances and set by checkDepend. Per-job state lives in mFile and audioNameList, so jobs on one
 * instance must not overlap.
 */
package com.brametix.whisper.subtitle;

import com.brametix.core.trans.GoogleTranslator;
import com.brametix.core.trans.TransJsonObj;
import com.brametix.core.trans.TransResult;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.util.Utils;
import com.brametix.util.benchmark.BenchmarkTimer;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.brametix.whisper.subtitle.TranscriptionData.Transcription;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bramp.ffmpeg.io.ProcessUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperService {
	
	private static final Logger logger = LoggerFactory.getLogger(WhisperService.class);

	/**
	 * Set true by checkDepend only after both binaries are reported extracted, and runJob refuses
	 * to start while it is false. Because it is static, the check runs on the first construction
	 * and is retried by later constructions until it succeeds.
	 */
	static boolean DEPEND_FILE_CHECKED = false;
	/**
	 * Shared working directory, created as whispercpp under java.io.tmpdir on the first check. It
	 * holds the extracted binaries, the audio chunks and the JSON files, and it is the working
	 * directory of the transcription process.
	 */
	static String WHISPER_DIR_PATH = "";
	static String MAIN_EXE_PATH = "";
	
	String modelPath;
	
	WhisperModelType whisperModelType = WhisperModelType.Tiny;
	LanguageType langType = LanguageType.Japanese;
	boolean korTrans = true;
	boolean orgSrtKeep = false;
	
	List<String> audioNameList = new ArrayList<>();
	
	MovieFileEntity mFile;
	
	/**
	 * Captures the three-digit chunk number, so clip_007.wav gives 7. It is applied both to file
	 * names and to process output lines, to tell which chunk is being transcribed.
	 */
	static Pattern SEQ_PTN = Pattern.compile("(_)([0-9]{3})(.wav)");
	/**
	 * Picks the percentage out of the process's progress lines.
	 */
	static Pattern PROGRESS_PTN = Pattern.compile("([0-9]{1,3})(%)");
	
	/**
	 * Chunk length. It is also the offset per chunk number that turns a chunk-relative time into a
	 * time in the whole video.
	 */
	int audio_split_sec = 180;	// 단위 초 : 기본 3분
	int beam_size = 5;
	
	/**
	 * Set by runJob only when the job body reaches its end, and stays -1 otherwise.
	 */
	long elapsedTimeMs = -1;

	public WhisperService(WhisperModelType whisperModelType, LanguageType langType, boolean korTrans, boolean orgSrtKeep) {
		this.whisperModelType = whisperModelType;
		this.langType = langType;
		this.korTrans = korTrans;
		this.orgSrtKeep = orgSrtKeep;
		
		if (!DEPEND_FILE_CHECKED) {
			checkDepend();
		}
		
		// Removes JSON files and WAV files with names under 15 characters. Without this, readJson
		// could read a JSON file left by an earlier run for a chunk with the same name.
		if (Utils.isNotEmpty(WHISPER_DIR_PATH)) {
			File whisperDir = new File(WHISPER_DIR_PATH);
			
			if (whisperDir.exists()) {
				for (File file : whisperDir.listFiles()) {
					if (file.getName().endsWith(".json")) {
						file.delete();
					}
					
					if (file.getName().endsWith(".wav") && file.getName().length() < 15) {
						file.delete();
					}
				}
			}
		}
		
		// Larger models get longer chunks. Any type other than Tiny, Base or Small falls into the
		// last branch, with 900-second chunks and beam size 2 instead of 5.
		if (whisperModelType == WhisperModelType.Tiny) {
			audio_split_sec = 180;
			beam_size = 5;
		} else if (whisperModelType == WhisperModelType.Base) {
			audio_split_sec = 300;
			beam_size = 5;
		} else if (whisperModelType == WhisperModelType.Small) {
			audio_split_sec = 600;
			beam_size = 5;
		} else {
			audio_split_sec = 900;
			beam_size = 2;
		}
		
		modelPath = WhisperHelper.getModelPath(whisperModelType);
	}
	
	private void checkDepend() {
		// The directory is resolved once per JVM, so later calls reuse it without the age-based
		// cleanup below.
		if (Utils.isEmpty(WHISPER_DIR_PATH)) {
			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			
			if (tempDir.exists()) {
				File whisperDir = new File(tempDir, "whispercpp");
				if (!whisperDir.exists()) {
					whisperDir.mkdir();
				}
				
				WHISPER_DIR_PATH = whisperDir.getAbsolutePath();
				
				if (whisperDir.exists()) {
					// Seven days in milliseconds is 604,800,000, which fits in an int, so the
					// product does not overflow before the subtraction.
					final long oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
					
			        // All JSON files are deleted, but a WAV file is deleted only if it is older
			        // than a week, unlike the constructor's name-length rule.
			        for (File file : whisperDir.listFiles()) {
			        	if (file.getName().endsWith(".json")) {
			        		file.delete();
			        	}
			        	
			        	if (file.getName().endsWith(".wav") && file.lastModified() < oneWeekAgo) {
			        		file.delete();
			        	}
			        }
				}
			} else {
				throw new RuntimeException("temp dir can not access.");
			}
		}
		
		try {
			// If either extraction returns false or throws, DEPEND_FILE_CHECKED stays false and
			// runJob will throw.
			boolean whisperDllExtracted = WhisperHelper.extractBinary(WHISPER_DIR_PATH, "whisper.dll");
			boolean mainExeExtracted = WhisperHelper.extractBinary(WHISPER_DIR_PATH, "main.exe");
			
			// Taken from any main.exe present in the directory, even when the extraction above
			// reported false.
			if (Utils.isEmpty(MAIN_EXE_PATH)) {
				File file = new File(WHISPER_DIR_PATH, "main.exe");
				if (file.exists()) {
					MAIN_EXE_PATH = file.getAbsolutePath();
				}
			}
			
			if (whisperDllExtracted && mainExeExtracted 
					&& Utils.isNotEmpty(WHISPER_DIR_PATH) && Utils.isNotEmpty(MAIN_EXE_PATH)) {
				DEPEND_FILE_CHECKED = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			logger.error("필수 파일 체크중 오류", e);
		}
	}
	
	/**
	 * Returns -1 for a null file. Otherwise it returns whatever elapsedTimeMs holds when
	 * runProgressDialog returns: the job's milliseconds if the body ran to its end, or -1.
	 */
	public long runJob(MovieFileEntity mFile) {
		if (mFile == null) {
			return -1;
		}
		
		this.mFile = mFile;
		// A reused service starts without the chunks and the time of its last job.
		audioNameList.clear();
		elapsedTimeMs = -1;
		
		if (!DEPEND_FILE_CHECKED) {
			throw new RuntimeException("AI 자막 생성 기능을 위한 필수 파일이 누락되었습니다.");
		}
		
		// Progress weights out of 100 are audio 10, transcription 80, JSON merge 2, translation 5
		// and SRT 3. A RuntimeException anywhere in the body skips all remaining steps.
		ThreadUtil.runProgressDialog(monitor -> {
			BenchmarkTimer bm = new BenchmarkTimer();
			
			bm.start();
			
			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

			String msg = "AI 자막 구성중 : 오디오추출 ➔ 음성분석 ➔ 번역 ➔ SRT파일 출력";
			
			if (!korTrans) {
				msg = "AI 자막 구성중 : 오디오추출 ➔ 음성분석 ➔ SRT파일 출력";
			}
			
			subMonitor.setTaskName(msg);
			
			String videoPath = mFile.getFilePath();
			File videoFile = new File(videoPath);
			
			if (!videoFile.exists()) {
				throw new RuntimeException("비디오 파일이 존재하지 않습니다.:" + videoPath);
			}
			
			SubMonitor aMonitor = subMonitor.split(10);
			boolean audioPrepare = prepareAudio(aMonitor);
			if (!audioPrepare) {
				throw new RuntimeException("오디오 파일을 만들수 없습니다.");
			}
			
			SubMonitor wMonitor = subMonitor.split(80);
			
			runWhisper(wMonitor, mFile.getVideoLengthFile());
			
			SubMonitor jMonitor = subMonitor.split(2);
			
			List<Transcription> transList = readJson(jMonitor);
			
			// Written from the untranslated text before korTransText runs, as the video path
			// without its extension plus an underscore, the language code and .srt.
			if (orgSrtKeep) {
				String srtOrgFilePath = FileUtil.getExceptExt(videoPath) + "_" + langType.getCode() + ".srt";
				writeSrtFile(transList, srtOrgFilePath, false);
			}
			
			SubMonitor tMonitor = subMonitor.split(5);
			
			korTransText(tMonitor, transList);

			SubMonitor sMonitor = subMonitor.split(3);
			
			makeSubtitle(sMonitor, transList);
			
			bm.stop();
			
			elapsedTimeMs = bm.getMilliseconds();
			
			System.out.println("걸린 시간 : " + bm.getMilliseconds());
		});
		
		return elapsedTimeMs;
	}

	/**
	 * Returns false if extraction gives no path or if no chunk file is found.
	 */
	protected boolean prepareAudio(IProgressMonitor monitor) throws InterruptedException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		subMonitor.subTask("영상에서 오디오를 추출하고 있습니다..");
		
		String audioPath = AudioExtract.audioExtract(mFile, WHISPER_DIR_PATH);
		if (Utils.isEmpty(audioPath)) {
			logger.error("audio file failed : " + audioPath);
			
			return false;
		}
		
		subMonitor.worked(1);
		
		// The returned prefix names chunks as prefix_000.wav, prefix_001.wav and so on inside
		// WHISPER_DIR_PATH.
		String splitPrefixName = AudioExtract.splitAudio(audioPath, audio_split_sec);
		
		// Collects consecutive chunks from 000 and stops at the first gap or after 400. With
		// 180-second chunks that covers at most 72,000 seconds, which is 20 hours. Names go in
		// numeric order, which sets the order of the -f arguments and of readJson's output.
		for (int i = 0; i < 400; i++) {
			String splitFileName = splitPrefixName + "_%03d.wav".formatted(i);
			File splitFile = new File(WHISPER_DIR_PATH, splitFileName);
			if (splitFile.exists()) {
				audioNameList.add(splitFileName);
			} else {
				break;
			}
		}
		
		subMonitor.worked(1);
		subMonitor.done();
		
		if (Utils.isEmpty(audioNameList)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Runs all chunks in one process and blocks while its output is read. lengthSec is used only
	 * in the progress text.
	 */
	protected void runWhisper(IProgressMonitor monitor, int lengthSec) {
		int total = audioNameList.size();
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100 * total);
		subMonitor.subTask("음성을 받아 쓰고 있습니다..");

		// Thread count by core count: 6 or fewer give 4, and 8 give 5. From 16 to 19 cores the
		// count would be 13 to 16, so it is capped at 9. From 20 cores up it is capped at 13.
		int threadNo = 4;
		int pNo = Runtime.getRuntime().availableProcessors() ;
		
		if (pNo > 6) {
			threadNo = (pNo - 3);
			if (threadNo >= 13) {
				if (pNo < 20) {
					threadNo = 9;
				} else {
					threadNo = 13;
				}
			}
		}
		
        // Chunk names are relative to the working directory set below, and they stay in the order
        // prepareAudio found them.
        List<String> cmd = ImmutableList.<String>builder()
        		.add(MAIN_EXE_PATH)
        		.add("-m").add(modelPath)
        		.add("-f").addAll(audioNameList)
        		.add("-t").add(String.valueOf(threadNo))
        		.add("-bs").add(String.valueOf(beam_size))
        		.add("-l").add(langType.getCode())
        		.add("-oj")
        		.add("-pp").build();
        
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.directory(new File(WHISPER_DIR_PATH));
        // Merging stderr into stdout lets the single read loop drain both streams, and it parses
        // lines from both.
        processBuilder.redirectErrorStream(true);
        processBuilder.environment().put("LANG", "en_US.UTF-8");

        Process process;
				try {
					process = processBuilder.start();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			        String line;
			        
			        // prev is the last percentage seen and is not reset per chunk. When the next
			        // chunk starts lower, the drop reports no work and prev follows it down, so
			        // each chunk can add up to 100 ticks of the 100 * total budget. fileSeq is the
			        // chunk whose name last appeared in the output.
			        int prev = 0, fileSeq = 0;
			        
			        // Matches lines such as [00:01:05.120 --> 00:01:08.400] text. It captures the
			        // start and end times to the second, plus the text.
			        String regex = "\\[(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\s*-->\\s*(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\]\\s*(.*)";
			        Pattern pattern = Pattern.compile(regex);
			        
			        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
			        String lengthFormat = WhisperHelper.formatSeconds(lengthSec);
			        
			        while ((line = reader.readLine()) != null) {
			        	// After destroy, the closed stream or the non-zero exit status that follows
			        	// ends the job as canceled.
			        	if (subMonitor.isCanceled()) {
			        		process.destroy();
			        	}
			        	
			        	if (Utils.isNotEmpty(line)) {
			        		Matcher seqMatcher = SEQ_PTN.matcher(line);
			        		if (seqMatcher.find()) {
			        			fileSeq = Integer.parseInt(seqMatcher.group(2));
			        		}
			        		
			        		if (line.contains("progress")) {
			        			Matcher m = PROGRESS_PTN.matcher(line);
				        		if (m.find()) {
				        			int current = Integer.parseInt(m.group(1));
				        			
				        			if (current > prev) {
				        				int gap = current - prev;
				        				subMonitor.worked(gap);	// 진행상태 표시
				        			}
				        			
				        			prev = current;
				        		}
			        		} else {
				        		Matcher matcher = pattern.matcher(line);
				                if (matcher.find()) {
				                    String stime = matcher.group(1);
				                    String text = matcher.group(3);
				                    
				                    LocalTime time = LocalTime.parse(stime, formatter);

				                    Duration stimeDuration = Duration.between(LocalTime.MIN, time);
				                    // For example, 00:01:05 in chunk 2 with 180-second chunks
				                    // becomes 65 + 360 = 425 seconds, shown as 00:07:05.
				                    Duration newStimeDuration = stimeDuration.plusSeconds(fileSeq * audio_split_sec);
				                    LocalTime newTime = LocalTime.MIDNIGHT.plus(newStimeDuration);
				                    String newSTimeStr = newTime.format(formatter);
				                    
				                    subMonitor.subTask("✍ " + newSTimeStr + " / " + lengthFormat + ": " + text);
				                }
			        		}
		        		}
			        	
			            System.out.println(line);
			        }
			        
			        try {
			        	// Once the output has ended, the process gets one more second to exit. A
			        	// timeout or a non-zero exit becomes an IOException for the handler below.
			        	int exitValue = ProcessUtils.waitForWithTimeout(process, 1, TimeUnit.SECONDS);
			            if (exitValue != 0) {
			                IOException ioe = new IOException("returned non-zero exit status. Check stdout.");
			                logger.error("번역 모델 실행 오류 발생: returned non-zero exit status. Check stdout.", ioe);
			                throw ioe;
				        }
			        } catch (TimeoutException e) {
			        	throw new IOException("Timed out waiting for ...  to finish.");
			        }
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("Whisper 실행중 오류", e);
					// 취소로 멈춘 경우는 취소로, 그 밖의 실패는 작업 오류로 끝냄
					subMonitor.checkCanceled();
					throw new RuntimeException("음성 분석 중 오류가 발생했습니다.:" + e.getMessage(), e);
				}
	}
	
	/**
	 * Overwrites the static directory for every instance and replaces the chunk list, so readJson
	 * can run without prepareAudio or runWhisper.
	 */
	public void setForTestJson(String whisperDirPath, List<String> audioNameList) {
		WHISPER_DIR_PATH = whisperDirPath;
		this.audioNameList = audioNameList;
	}

	/**
	 * Returns null when there are no chunks, and otherwise a list in chunk order. Each
	 * Transcription is tagged with its chunk number and chunk length so its times can be placed in
	 * the whole video. A chunk with no parsable number or no JSON file is skipped with a console
	 * note, and an IOException is printed before the loop moves on.
	 */
	protected List<Transcription> readJson(IProgressMonitor monitor) {
		if (Utils.isEmpty(audioNameList)) {
			return null;
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("추출된 자막을 통합하고 있습니다..");
		
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		List<Transcription> allTransDataList = new LinkedList<>();
		
		for (String audioName : audioNameList){
			
			Matcher m = SEQ_PTN.matcher(audioName);
			int seq = -1;
    		if (m.find()) {
    			seq = Integer.parseInt(m.group(2));
    		}
    		
    		String jsonPath = WHISPER_DIR_PATH + File.separator + audioName + ".json";
    		
            File jsonFile = new File(jsonPath);
            
            if (jsonFile.exists() && seq != -1) {
            	try {
                    try (BufferedReader br = new BufferedReader(new FileReader(jsonFile))) {
                    	TranscriptionData transcriptionData = gson.fromJson(br, TranscriptionData.class);
                    	
                    	List<Transcription> transcriptionList = transcriptionData.getTranscription();
                    	for (Transcription trans : transcriptionList) {
                    		trans.setSeq(seq);
                    		trans.setSplitSec(audio_split_sec);
                    		
                    		trans.setText(Utils.safeString(trans.getText()));

                    		// Entries containing any of these four phrases are dropped from every
                    		// output, including the original-language SRT.
                    		if (trans.getText().contains("ご視聴ありがとうございました") 
                    				|| trans.getText().contains("(音楽)") 
                    				|| trans.getText().contains("(音が聞こえたら)")
                    				|| trans.getText().contains("[breathing]")) {
                    			continue;
                    		}
                    		
                    		allTransDataList.add(trans);
                    	}
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
            	System.out.println("not found json file : " + jsonPath);
            }
		}
		
		subMonitor.worked(1);
		subMonitor.done();
		 
		return allTransDataList;
	 }

	/**
	 * Translates from langType to Korean through setTransText. With korTrans off, it only
	 * completes the monitor. An entry that gets no translation keeps its transText unset, so the
	 * translated SRT skips it.
	 */
	protected void korTransText(IProgressMonitor monitor, List<Transcription> allTransDataList) {
		if (korTrans == false) {
			if (monitor != null) {
				monitor.done();
			}
			
			return;
		}
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 번역하고 있습니다..");
		
		// Keeps unique, non-empty, trimmed texts in first-seen order, so each distinct line is
		// sent once.
		List<String> tranTargetList = new ArrayList<>();
		for (Transcription transcription : allTransDataList) {
			String text = transcription.getText().trim();
			if (Utils.isEmpty(text) || tranTargetList.contains(text)) {
				continue;
			}
			
			tranTargetList.add(text);
		}
		
    	// Batches are limited by URL-encoded length. A batch closes right after the text that
    	// pushes its sum past 12000, so it can exceed the limit by one text. For example, 11000
    	// plus a 1500-long text closes a batch of 12500, and the count restarts at 0.
    	final long LIMIT_LENGTH = 12000;
    	long totalLength = 0L;
    	
    	Map<Integer, List<String>> tranMap = new HashMap<>();
    	List<String> tranTextList = new ArrayList<String>();
    	
    	int chunkNo = 0;
		for (String text : tranTargetList) {
			tranTextList.add(text);
			
			totalLength = totalLength + URLEncoder.encode(text, StandardCharsets.UTF_8).length();
			if (totalLength > LIMIT_LENGTH) {
				totalLength = 0;
				tranMap.put(chunkNo++, new ArrayList<>(tranTextList));
				tranTextList.clear();
				
			}
		}
		
		if (Utils.isNotEmpty(tranTextList)) {
			tranMap.put(chunkNo, tranTextList);
		}
		
		List<TransJsonObj> tranResultList = new ArrayList<>();
		// Uses one translator per batch with a 100 ms pause after each. An interrupt only ends the
		// pause early and is printed.
		for(List<String> tranList : tranMap.values()) {
			if (Utils.isNotEmpty(tranList)) {
				GoogleTranslator trans = new GoogleTranslator();
				trans.addTargetText(tranList);
				
				TransResult tranResult = trans.translate(langType.getCode(), "ko");

				tranResultList.addAll(tranResult.getTransResultList());
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Merges all batch results into one TransResult, so each transcription can look up its own
		// text below.
		TransResult tranResult = new TransResult(tranResultList, langType.getCode(), "ko");

		for (Transcription transcription : allTransDataList) {
			String org = transcription.getText();
			String kor = tranResult.getTrans(org);
			
			if (Utils.isNotEmpty(kor)) {
				transcription.setTransText(kor);
			}
			
			System.out.println(org + " | " + kor);
		}

		subMonitor.worked(1);
		subMonitor.done();
	}

	/**
	 * Writes the video path without extension plus .srt, replacing any existing file. It uses
	 * translated text when korTrans is on.
	 */
	protected void makeSubtitle(IProgressMonitor monitor, List<Transcription> list) {
		if (Utils.isEmpty(list)) {
			return;
		}
		
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 출력하고 있습니다..");
		
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
		
		writeSrtFile(list, srtFilePath, korTrans);
		 
		 subMonitor.worked(1);
		 subMonitor.done();
	 }

	/**
	 * Numbering counts only the entries written, so skipped empty texts leave no gaps. If the
	 * second of three entries is empty, the others are numbered 1 and 2. Write errors are logged
	 * but not rethrown, so the job still completes.
	 */
	protected void writeSrtFile(List<Transcription> list, String srtFilePath, boolean trans) {
		if (Utils.isEmpty(list)) {
			return;
		}
		
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(srtFilePath))) {
            int i = 1;
            for (Transcription subtitle : list) {
            	String text = subtitle.getTransText();
            	if (trans == false) {
            		text = subtitle.getText();
            	}
            	
            	if (Utils.isEmpty(text)) {
            		continue;
            	}
            	
                writer.write(String.valueOf(i++));
                writer.newLine();
                
                writer.write(subtitle.getFromStr() + " --> " + subtitle.getToStr());
                writer.newLine();
                
                writer.write(text);
                writer.newLine();
                
                writer.newLine();
            }
        } catch (IOException e) {
            System.err.println("파일 쓰기 중 오류 발생: " + e.getMessage());
            logger.error("자막쓰기중 오류발생", e);
        }
	}

	/**
	 * Runs the JSON merge and translation by hand on chunk files already in a fixed directory.
	 * Setting DEPEND_FILE_CHECKED first makes the constructor skip checkDepend, and both steps get
	 * a null monitor.
	 */
	public static void main(String[] args) {
		DEPEND_FILE_CHECKED = true;
		
		WhisperService s = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, true);
		
		List<String> audioNameList = new ArrayList<>();
		for (int i=0; i<=45; i++) {
			String audioName = "1722951032535_%03d.wav".formatted(i);
			audioNameList.add(audioName);
		}
		
		s.setForTestJson("C:\\Users\\Administrator\\AppData\\Local\\Temp\\whispercpp", audioNameList);
		
		List<Transcription> list = s.readJson(null);
		
		s.korTransText(null, list);
	}
}
