; =============================================================================
; floppy.asm - stand-in firmware for the emulated floppy drive's CPU
;              ($C000-$FFFF, 16 KiB, loaded as roms/floppy.c64)
;
; This is a small program written from scratch for this project.  It is NOT
; Commodore's disk operating system and contains none of its code; it only
; gives the drive CPU something to run:
;
;   * RESET sets up the stack and the two VIAs (VIA2 timer 1 interrupts
;     every 15000 cycles, VIA1 interrupts on ATN) and enters the idle loop.
;   * The idle loop passes $EBFF, where the emulator's trap XI2 does the CLI
;     and lets the drive sleep until the bus or its timer wakes it.
;   * The timer interrupt calls the job loop at $F2B0.  With a disk image
;     the emulator's trap XI0 runs the queued jobs ($00-$04: job code,
;     $06-$0F: track and sector, buffers at $0300-$07FF) and goes on at $FAC6;
;     without one the loop below marks every queued job with error $0F.
;   * The ATN interrupt only clears its flag: the stand-in answers no serial
;     bus commands (the emulator's 'fast' drive mode does that in Java).
;
; The emulator puts its trap opcodes over the first byte of the instructions
; at $EAC9, $EBFF, $D7B4, $F2B0, $F58C, $F5A3, $FCB1 and $FCDC; the code at
; those addresses is what the traps stand for (see FloppyBusMemory).
;
; Assemble with:  acme -f plain -o floppy.c64 floppy.asm   (exactly 16384 bytes)
; =============================================================================

!ifndef OUTFILE_FROM_CMDLINE {
        !to "floppy.c64", plain
}
!initmem $ff
!cpu 6502

JOBS    = $00           ; job codes of the five buffers, $80 and up = queued
HDRS    = $06           ; track and sector of each job, two bytes per buffer
NAMELEN = $74           ; length of the file name at $0200 (file open hook)
VIA1    = $1800         ; serial bus port, CA1 = ATN
VIA2    = $1C00         ; disk controller, timer 1 = job loop interrupt

* = $C000
        !text "STAND-IN DRIVE FIRMWARE"

; ----------------------------------------------------------- file open hook
* = $D7B4
openhook:
        lda NAMELEN     ; trap XI3 logs the file name at $0200, then does this
        rts

; ----------------------------------------------------------------- reset
* = $EA80
reset:  sei
        cld
        ldx #$ff
        txs
        jmp romtest

* = $EAC9
romtest:                ; power-on ROM test: sums the ROM pages $C0-$FF;
        lda #0          ; trap XI1 skips it and goes on at $EAEA
        tay
        ldx #$c0
        stx $01
        sty $00
-       clc
        adc ($00),y
        iny
        bne -
        inc $01
        bne -
        jmp init

* = $EAEA
init:   lda #$1a        ; VIA1 first, so that ATN is answered at once: DATA out,
        sta VIA1+2      ; CLK out and ATN acknowledge are outputs
        lda #0          ; release DATA and CLK
        sta VIA1
        tax             ; clear the zero page (the job queue)
-       sta $00,x
        inx
        bne -
        lda #$82        ; VIA1: interrupt on ATN (CA1)
        sta VIA1+14
        lda #$40        ; VIA2: timer 1 free-running
        sta VIA2+11
        lda #<15000     ; every 15000 cycles
        sta VIA2+4
        lda #>15000
        sta VIA2+5
        lda #$c0        ; VIA2: interrupt on timer 1
        sta VIA2+14
        jmp idle

; ------------------------------------------------------------- idle loop
* = $EBFF
idle:   cli             ; trap XI2: CLI, then the drive sleeps
        jmp idle

; ------------------------------------------------------------- job loop
* = $F2B0
jobs:   tsx             ; trap XI0 with a disk: runs the jobs, then $FAC6
        ldx #4
-       lda JOBS,x      ; no disk: a queued job ends with error $0F
        bpl +
        lda #$0f
        sta JOBS,x
+       dex
        bpl -
        jmp jobsdone

* = $F58C
sync:   bit VIA2        ; wait for a SYNC mark (trap XI4 does it and goes on
        bmi sync        ; at $F594)
        lda VIA2+1      ; clear the byte latch
* = $F594
        clv
        rts

* = $F5A3
wsync:  lda #$ff        ; write five SYNC bytes (trap XI5 goes on at $F5B1)
        sta VIA2+1
        ldx #5
-       bvc -
        clv
        dex
        bne -
* = $F5B1
        rts

* = $FAC6
jobsdone:
        rts

* = $FCB1
wgap1:  bvc wgap1       ; write gap bytes until Y runs out (trap XI6 goes on
        clv             ; 11 bytes on)
        lda #$55
        sta VIA2+1
        dey
        bne wgap1
        rts

* = $FCDC
wgap2:  bvc wgap2       ; the same for the second gap (trap XI6)
        clv
        lda #$55
        sta VIA2+1
        dey
        bne wgap2
        rts

; ------------------------------------------------------------- interrupts
* = $FE00
irq:    pha
        txa
        pha
        tya
        pha
        lda VIA1+13     ; ATN asserted?
        and #$02
        beq +
        lda VIA1+1      ; reading port A clears the flag
+       lda VIA2+13     ; timer 1 ran out?
        and #$40
        beq +
        lda VIA2+4      ; reading the counter clears the flag
        jsr jobs
+       pla
        tay
        pla
        tax
        pla
nmi:    rti

* = $FFFA
        !word nmi, reset, irq
