package com.brametix.whisper.subtitle;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.ui.AMDialog;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 프로그램 시작. 영상 경로를 받아 AI 자막 생성 창을 띄우고, 진행하면 영상 옆에 SRT 를 만듦.
 * 두번째 인자로 플레이어의 현재 위치(초)를 주면 구간 자막 창과 구간 서비스를 씀.
 */
public class AISubtitleStart {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("사용법 : AISubtitleStart <영상 경로> [구간 시작 초]");
			return;
		}
		String videoPath = new File(args[0]).getAbsolutePath();
		MovieFileEntity mFile = new MovieFileEntity(UUID.nameUUIDFromBytes(videoPath.getBytes(StandardCharsets.UTF_8)).toString(),
				videoPath, probeLengthSec(videoPath));

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			if (args.length > 1) {
				int startSec = Integer.parseInt(args[1]);
				AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(shell);
				if (dlg.open() == Window.OK) {
					new WhisperManualService(dlg.getModelType(), dlg.getLangType(), dlg.isKorTrans(), dlg.isOrgSrtKeep(),
							startSec, dlg.getDurationMin() * 60).runJob(mFile);
				}
			} else {
				AISubtitleCreateDialog dlg = new AISubtitleCreateDialog(shell);
				if (dlg.open() == Window.OK) {
					new WhisperService(dlg.getModelType(), dlg.getLangType(), dlg.isKorTrans(), dlg.isOrgSrtKeep()).runJob(mFile);
				}
			}
		} catch (RuntimeException e) {
			// 모델을 받지 못했거나 필수 파일이 없는 경우
			e.printStackTrace();
			AMDialog.warning("오류", e.getMessage());
		}

		File srtFile = new File(FileUtil.getExceptExt(videoPath) + ".srt");
		if (srtFile.exists()) {
			System.out.println("자막 파일 : " + srtFile.getAbsolutePath());
		}
		display.dispose();
	}

	/**
	 * ffprobe 로 읽은 영상 길이(초). 읽을 수 없으면 0.
	 */
	static int probeLengthSec(String videoPath) {
		try {
			return (int) FFMpegInstance.getFFProbe().probe(videoPath).getFormat().duration;
		} catch (Exception e) {
			return 0;
		}
	}
}
