/*
 * Runs whisper transcription on one time window of a media file and merges the result into the
 * file's SRT subtitles. The calls run in this order: prepareAudio extracts the window's audio and
 * splits it into numbered pieces, filling audioNameList. runWhisper transcribes every piece in one
 * process run, and readJson reads each piece's JSON output. makeSubtitle then writes the SRT
 * through writeSrtFile, which replaces only the old cues that overlap the window. startSec and
 * durationSec are shared by all steps: they set the extraction window, the progress label and the
 * span of cues that get replaced.
 */
package com.brametix.whisper.subtitle;

import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.brametix.whisper.subtitle.TranscriptionData.Transcription;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.noop.subtitle.model.SubtitleCue;
import fr.noop.subtitle.srt.SrtCue;
import fr.noop.subtitle.srt.SrtObject;
import fr.noop.subtitle.srt.SrtParser;
import fr.noop.subtitle.srt.SrtWriter;
import fr.noop.subtitle.util.SubtitlePlainText;
import fr.noop.subtitle.util.SubtitleTextLine;
import fr.noop.subtitle.util.SubtitleTimeCode;
import fr.noop.subtitle.util.SubtitleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bramp.ffmpeg.io.ProcessUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperManualService extends WhisperService {

	private static final Logger logger = LoggerFactory.getLogger(WhisperManualService.class);

	/**
	 * Offset in seconds into the media where the window begins; it is also stamped on every
	 * transcription and is the start of the overlap range in writeSrtFile.
	 */
	int startSec = 0; //진행 시작 시간
	/**
	 * Window length in seconds; with startSec 60 and durationSec 90, writeSrtFile replaces cues
	 * touching 60000 to 150000 ms.
	 */
	int durationSec = 1; //진행 시간 
	

	public WhisperManualService(WhisperModelType whisperModelType, LanguageType langType, boolean korTrans, boolean orgSrtKeep, int startSec, int durationSec) {
		super(whisperModelType, langType, korTrans, orgSrtKeep);
		this.startSec = startSec;
		this.durationSec = durationSec;
	}

	@Override
	protected boolean prepareAudio(IProgressMonitor monitor) throws InterruptedException {
		// ---------------------------------------
		// 1. 동영상으로부터 음원 추출
		// ---------------------------------------
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		subMonitor.subTask("영상에서 오디오를 추출하고 있습니다..");
		// An empty path means extraction failed, and the job stops before any splitting.
		String audioPath = AudioExtract.audioExtract(mFile, WHISPER_DIR_PATH, startSec , durationSec);
		if(Utils.isEmpty(audioPath)) {
			logger.error("audio file failed : " + audioPath);
			return false;
		}
		subMonitor.worked(1);
		
		// ---------------------------------------
		// 2. 음원파일을 분할함 
		//		파일명에 패턴을 만들어 넣음
		// ---------------------------------------
		String splitPrefixName = AudioExtract.splitAudio(audioPath, audio_split_sec);
		
		for(int i=0;i<400;i++) {
			// Piece names are built as prefix_000.wav, prefix_001.wav and so on; the scan stops at
			// the first missing index, so a gap cuts off later pieces, and indices past 399 are
			// never added.
			String splitFileName = splitPrefixName + "_%03d.wav".formatted(i);
			File splitFile = new File(WHISPER_DIR_PATH, splitFileName);
			if(!splitFile.exists()) {
				break;
			}
			audioNameList.add(splitFileName);
		}
		subMonitor.worked(1);
		subMonitor.done();
		// A failed split leaves the list empty, and false is returned.
		if(Utils.isEmpty(audioNameList)) {
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * whipser 실행후 결과물을 json 파일로 생성
	 * @param monitor
	 * @param lengthSec
	 */
	@Override
	protected void runWhisper(IProgressMonitor monitor, int lengthSec) {
		int total = audioNameList.size();
		// Each piece is given 100 ticks, matching the 0 to 100 percent whisper reports per piece.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100 * total);
		subMonitor.subTask("음성을 받아 쓰고 있습니다..");
		
		int threadNo = 4;
		// The thread count is 4 on up to 6 processors, and otherwise processors minus 3, capped at
		// 13: 8 processors give 5, 20 give 13.
		int pNo = Runtime.getRuntime().availableProcessors();
		if(pNo > 6) {
			threadNo = pNo - 3;
			if(threadNo > 13) {
				threadNo = 13;
			}
		}
		
		//whisper 실행
		List<String> cmd = ImmutableList.<String> builder()
				.add(MAIN_EXE_PATH)
				.add("-m").add(modelPath)
				.add("-f").addAll(audioNameList)
				.add("-t").add(String.valueOf(threadNo))
				.add("-bs").add(String.valueOf(beam_size))
				.add("-l").add(langType.getCode())
				.add("-oj")
				.add("-pp")
				.build();
		// All pieces are passed after -f in one process, and -oj makes whisper write a JSON file
		// per piece, which readJson reads back.
		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		processBuilder.directory(new File(WHISPER_DIR_PATH));
		processBuilder.redirectErrorStream(true); //에러로그를 표준 출력에 통합
		// Output is read as UTF-8 below, so the locale is set to match.
		processBuilder.environment().put("LANG", "en_US.UTF-8");
		
		try {
			// 프로세스 시작
			Process process = processBuilder.start();

	        String line;
	        BufferedReader reader = new BufferedReader( new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
	        
	        // 직전 진행률
	        int prev = 0;
	        
	        // 현재 처리중인 분할 파일 순번
	        int fileSeq = 0;
	        //시간 [00:01:00.000 --> 00:01:54.000]  잘라낸 문자열
	        String regex = "\\[(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\s*-->\\s*(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\]\\s*(.*)";
	        Pattern pattern = Pattern.compile(regex);
	        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
	        
	        String lengthFormat = WhisperHelper.formatSeconds(durationSec);
	        
	        // Output is read until the stream closes; after a cancel destroys the process, the
	        // loop ends once the output closes.
	        while ((line = reader.readLine())!= null) {
	        	if(subMonitor.isCanceled()) {
	        		process.destroy();
	        	}
	        	if(Utils.isEmpty(line)) {
	        		System.out.println(line);
	        		continue;
	        	}
	        	// The piece index from group 2 is kept for later lines, so their timestamps can be
	        	// moved from piece-relative to window-relative time.
	        	Matcher seqMatcher = SEQ_PTN.matcher(line); 
	            if (seqMatcher.find()) {
	            	fileSeq = Integer.parseInt(seqMatcher.group(2));
	            }
	        	
	        	if(line.contains("progress")) {
	        		Matcher m = PROGRESS_PTN.matcher(line);
	        		if (m.find()) {
	        			int current = Integer.parseInt(m.group(1));
	        			// Only increases are reported as work. prev is still reset when the value
	        			// drops, for example to 0 at the next piece, so that piece's 0 to 100 is
	        			// counted again.
	        			if(current > prev) {
	        				int gap = current - prev;
	        				subMonitor.worked(gap);
	        			}
	        			prev = current;
	        		}
	        	} else {
	        		//화면에 진행상황을 보여줌
	        		Matcher matcher = pattern.matcher(line);
	        		if (matcher.find()) {
	        			String stime = matcher.group(1);
	        			String text = matcher.group(3);
	        			
	        			LocalTime time = LocalTime.parse(stime, formatter);
	        			
	        			Duration stimeDuration = Duration.between(LocalTime.MIN, time);
	        			// The time is shifted by the pieces before this one: piece 2 with
	        			// 30-second pieces turns 00:00:05 into 00:01:05. startSec is not added, so
	        			// the label is measured against durationSec, not the full media.
	        			Duration newStimeDuration = stimeDuration.plusSeconds(fileSeq * audio_split_sec);
	        			// Adding to midnight wraps past 24 hours instead of failing.
	        			LocalTime newTime = LocalTime.MIDNIGHT.plus(newStimeDuration);
	        			String newSTimeStr = newTime.format(formatter);
	        			subMonitor.subTask("✍ " + newSTimeStr + " / " + lengthFormat + ": " + text );
	        		}
	        	}
	        	
	        	//콘솔창 출력 
	        	System.out.println(line);
	        }
	        
            try {
                // Only one second is allowed after the output closes. A non-zero exit or a timeout
                // becomes an IOException, which the outer catch turns into a canceled or failed job.
                if (ProcessUtils.waitForWithTimeout(process, 1, TimeUnit.SECONDS) != 0) {
                    IOException ioe = new IOException("returned non-zero exit status. Check stdout.");
                    logger.error("번역 모델 실행 오류 발생: " +  ioe.getMessage(), ioe);
                    throw ioe;
                }
            } catch (TimeoutException e) {
                // Timeouts are handled like a non-zero exit, so the outer catch deals with both
                // the same way.
                throw new IOException("Timed out waiting for ...  to finish.");
            }
	        
		}catch (IOException e) {
			e.printStackTrace();
			logger.error("Whisper 실행중 오류", e);
			// 취소로 멈춘 경우는 취소로, 그 밖의 실패는 작업 오류로 끝냄
			subMonitor.checkCanceled();
			throw new RuntimeException("음성 분석 중 오류가 발생했습니다.:" + e.getMessage(), e);
		}
	}
	
	/**
	 * 생성된 json파일을 읽어 리스트로 만들어 반환함
	 * @param monitor
	 * @return
	 */
	@Override
	protected List<Transcription> readJson(IProgressMonitor monitor) {
		//---------------------------------------
		//3. json 으로 받은 데이타를 읽어서 eng 자막을 만듦
		//---------------------------------------
		if(Utils.isEmpty(audioNameList)) {
			// null, not an empty list, signals that there was nothing to read; makeSubtitle treats
			// both as empty.
			return null;
		}
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("추출된 자막을 통합하고 있습니다..");
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		List<Transcription> allTransDataList = new LinkedList<>();
		for(String audioName: audioNameList) {
			Matcher m = SEQ_PTN.matcher(audioName); 
			// -1 marks a name without a piece index, and such a name is skipped together with
			// names whose JSON file is missing.
			int seq = -1;
            if (m.find()) {
            	seq = Integer.parseInt(m.group(2)); 
            }
			
			// whisper names its JSON output after the full audio name, for example
			// prefix_003.wav.json.
			String jsonPath = WHISPER_DIR_PATH + File.separator + audioName + ".json";
			File jsonFile = new File(jsonPath);
			if(!jsonFile.exists() || seq == -1) {
				System.out.println("not found json file : " + jsonPath);
				continue;
			}
			
			//json 읽어들이기
			try (BufferedReader br = new BufferedReader(new FileReader(jsonFile))) {	
				// A parse or read failure for one file is printed and that file is skipped;
				// entries from the other files are kept.
				TranscriptionData transcriptionData =  gson.fromJson(br, TranscriptionData.class);
				List<Transcription> transcriptionList = transcriptionData.getTranscription();
				
				for(Transcription trans : transcriptionList) {
					// The window offset, piece index and piece length are recorded on each entry,
					// alongside the piece-relative times from the JSON.
					trans.setStartOffsetSec(startSec);
					trans.setSeq(seq);
					trans.setSplitSec(audio_split_sec);
					trans.setText(Utils.safeString(trans.getText()));
					// Entries whose text contains any of these four fixed phrases are dropped and
					// never reach the subtitle.
					if(trans.getText().contains("ご視聴ありがとうございました")
							|| trans.getText().contains("(音楽)")
							|| trans.getText().contains("(音が聞こえたら)")
							|| trans.getText().contains("[breathing]")
							) {
						continue;
					}
					// Entries keep the order of audioNameList and, within a piece, the JSON order;
					// writeSrtFile sorts them later anyway.
					allTransDataList.add(trans);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		subMonitor.worked(1);
		subMonitor.done();
		return allTransDataList;
	}
	

	/**
	 * 자막 파일을 만듦
	 * @param monitor
	 * @param list
	 */
	@Override
	protected void makeSubtitle(IProgressMonitor monitor, List<Transcription> list) {
		if(Utils.isEmpty(list)) {
			return;
		}
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 출력하고 있습니다..");
		
		// The subtitle sits next to the media with the extension replaced, so movie.mp4 gives
		// movie.srt, and earlier runs on other windows of the same file merge into it.
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
		writeSrtFile(list, srtFilePath, korTrans);
		subMonitor.worked(1);
		subMonitor.done();
	}
	
	
	/**
	 * 자막파일을 생성함
	 * 기존 파일의 진행 구간과 겹치는 자막은 삭제함
	 * @param list
	 */
	@Override
	protected void writeSrtFile(List<Transcription> list, String srtFilePath, boolean trans) {
		if(Utils.isEmpty(list)) {
			return;
		}
		long start = startSec * 1000L;
		// With startSec 60 and durationSec 90 this gives 60000 to 150000 ms.
		long end = start + durationSec * 1000L;
		SrtObject so = null;
		File srtFile = new File(srtFilePath);
		if(srtFile.exists()) {
			String charset = FileUtil.findEncodingType(srtFilePath);
			SrtParser sp = new SrtParser(charset);
			try (InputStream is = new FileInputStream(srtFile)) {
				so = sp.parse(is);
				List<SubtitleCue> newCueList = new ArrayList<>();
				List<SubtitleCue> cueList = so.getCues();
				for (SubtitleCue cue  : cueList) { 
					SubtitleTimeCode st = cue.getStartTime();
					SubtitleTimeCode et = cue.getEndTime();
					// An old cue is dropped when it overlaps the range, both ends inclusive,
					// including a cue that begins before the range and ends after it.
					if(st.getTime() <= end && et.getTime() >= start) {
						continue; 
					}
					newCueList.add(cue);
				}
				so.setCues(newCueList);
			}catch(Exception e) {
				e.printStackTrace();
				// 읽지 못한 기존 자막을 덮어쓰지 않음
				throw new RuntimeException("기존 자막 파일을 읽을 수 없습니다.:" + srtFilePath, e);
			}
		}
		
		// This is a fresh object when no file existed.
		if(so == null) {
			so = new SrtObject();
		}
		for(Transcription subtitle : list) {
			String text = subtitle.getTransText();
			// The translated text is used when trans is set and the original text otherwise; an
			// entry whose chosen text is empty gives no cue.
			if(!trans) {
				text = subtitle.getText();
			}
			if(Utils.isEmpty(text)) {
				continue;
			}
			SrtCue cue = new SrtCue();
			cue.setStartTime(new SubtitleTimeCode(subtitle.getFrom()));
			cue.setEndTime(new SubtitleTimeCode(subtitle.getTo()));
	        SubtitleTextLine line = new SubtitleTextLine();
	        line.addText(new SubtitlePlainText(text));
	        cue.addLine(line);
	        so.addCue(cue);
		}
		//시간대로 sorting
		SubtitleUtils.sortSubtitleCues(so.getCues());
		
		// The file is truncated on opening and written as UTF-8 whatever its old encoding was; a
		// write error is logged and not rethrown.
		try (OutputStream os = new FileOutputStream(srtFilePath)){
			SrtWriter sw = new SrtWriter("UTF-8");
            sw.write(so, os);
		} catch (Exception ex) {
            System.err.println("파일 쓰기 중 오류 발생: " + ex.getMessage());
            logger.error("자막쓰기중 오류발생", ex);
        }
	}
	
	
	public static void main(String[] args) {
		DEPEND_FILE_CHECKED = true;
		// Runs only the JSON reading and translation steps on existing output: 46 piece names,
		// indices 0 to 45, with a 60-second start and 90-second window.
		WhisperManualService s = new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, true, true, 60, 90);
		List<String> audioNameList = new ArrayList<>();
		for(int i=0;i<=45;i++) {
			String audioName = "1722951032535_%03d.wav".formatted(i);
			audioNameList.add(audioName);
		}
		s.setForTestJson("C:\\Users\\Administrator\\AppData\\Local\\Temp\\whispercpp", audioNameList);
		List<Transcription> list = s.readJson(null);
		s.korTransText(null, list);
	}

}
