; =============================================================================
; kernal.asm - stand-in system firmware for the emulator ($E000-$FFFF, 8 KiB)
;
; This is a small firmware written from scratch for this project from the
; public hardware documentation (VIC-II, CIA 6526, keyboard matrix, documented
; memory map and jump-table addresses).  It is NOT the Commodore KERNAL and
; contains none of its code.  It is only meant to bring the emulated machine
; up to a usable state:
;
;   * RESET sets up the processor port, VIC-II, CIA 1 (60 Hz timer IRQ) and
;     CIA 2, clears the screen and prints "READY.".
;   * The IRQ keeps a jiffy clock and scans the keyboard into a key buffer.
;   * A tiny screen editor echoes typed keys (with a blinking cursor,
;     cursor keys, DEL/INST, HOME/CLR, colours, reverse).
;   * RETURN executes the line the cursor is on.  Commands live in a table
;     (cmd_table): RUN starts the BASIC line at $0801 if it is
;     "SYS <decimal address>"; LOAD "NAME",8[,1], LOAD "$",8 (then prints the
;     directory) and SAVE "NAME",8 talk to a drive over the serial bus.  Any
;     other line is ignored.  There is no BASIC interpreter.
;   * The usual jump table at $FF81-$FFF3 is present, with the serial bus
;     routines (LISTEN, TALK, SECOND, TKSA, CIOUT, ACPTR, UNLSN, UNTLK) and
;     LOAD/SAVE (see "SERIAL BUS").  OPEN/CLOSE/CHKIN/CHKOUT do nothing.
;
; Assemble with:  acme -f plain -o kernal.c64 kernal.asm   (exactly 8192 bytes)
;
; -----------------------------------------------------------------------------
; Memory used (addresses follow the documented C64 memory map where one exists)
;
;   $90        STATUS   I/O status byte (READST)
;   $91        STKEY    $7F while RUN/STOP is held, else $FF (STOP)
;   $94        C3PO     bit 7: CIOUT holds a byte back in BSOUR
;   $95        BSOUR    the byte held back by CIOUT
;   $99        DFLTN    input device  (0 = keyboard)
;   $9A        DFLTO    output device (3 = screen)
;   $9D        MSGFLG   SETMSG value
;   $A0-$A2    JIFFY    jiffy clock, $A2 = low byte (60 Hz)
;   $A3-$A8            serial bus scratch: bit count, byte, EOI flag, line
;                       mask, wanted line bits, time-out count
;   $AC/$AD    SAL      SAVE pointer, directory listing pointer
;   $AE/$AF    EAL      LOAD pointer / end address, SAVE end address
;   $B7        FNLEN    file name length      (SETNAM)
;   $B8        LA       logical file number   (SETLFS)
;   $B9        SA       secondary address     (SETLFS)
;   $BA        FA       device number         (SETLFS)
;   $BB/$BC    FNADR    file name address     (SETNAM)
;   $C1/$C2    STAL     SAVE start address
;   $C3/$C4    LOADAD   LOAD address parameter
;   $C5        LSTX     matrix index (col*8+row) of the key down, $40 = none
;   $C6        NDX      number of keys in the key buffer
;   $C7        RVS      $80 while reverse mode is on, else 0
;   $D1/$D2    PNT      address of the cursor's screen line
;   $D3        PNTR     cursor column (0-39)
;   $D6        TBLX     cursor row (0-24)
;   $F3/$F4    USER     address of the cursor's colour-RAM line
;   $14/$15    NUM      16-bit number parsed by RUN (SYS address), LOAD/
;                       SAVE arguments, number printed by print_dec
;   $22/$23    PTR      temporary pointer (strings, command table)
;   $2B-$32, $37/$38    BASIC start/end pointers ($0801/$0803, top $A000)
;   $0200-$0228 BUF     copy of the executed screen line (screen codes, 40
;                       bytes, shifted letters folded to 1-26, then a 0)
;   $0277-$0280 KEYD    key buffer (PETSCII codes, 10 entries)
;   $0281/$0282 MEMSTR  bottom of memory ($0800)
;   $0283/$0284 MEMSIZ  top of memory ($A000)
;   $0285      TIMOUT   SETTMO value
;   $0286      COLOR    current text colour (14 = light blue)
;   $0288      HIBASE   screen page ($04, fixed)
;   $028D      SHFLAG   modifier keys: bit0 SHIFT, bit1 C=, bit2 CTRL
;   $02A7      LASTCH   PETSCII code of the key last put in the buffer (0=none)
;   $02A8      FOUND    scratch: first non-modifier key found by the scan
;   $02A9      ROWBITS  scratch: row bits of the column being decoded
;   $02AA      BLNON    cursor blink phase shown on screen (0 or $10)
;   $02AB/$02AC SYSVEC  address called by RUN (indirect JMP trampoline)
;   $02AD      CMDPOS   index into BUF just after the matched command word
;   $02AE-$02B0        CHROUT saves A/X/Y here
;   $02B1/$02B2 JMPVEC  command handler address (indirect JMP)
;   $02B3/$02B4        scratch for the *10 in the number parser and for
;                       print_dec
;   $0314-$0333        RAM vectors (IRQ, BRK, NMI, OPEN ... SAVE), set by
;                       RESTOR from default_vectors
;
; ROM layout
;   $E000-$EA30  main code          $EA31  default IRQ handler (JMP ($0314))
;   $EA81        IRQ exit           $EA87-$FCE1  serial bus, LOAD, SAVE, the
;                                                   LOAD/SAVE commands (rest free)
;   $FCE2        JMP reset          $FF81-$FFF3  jump table
;   $FFFA/$FFFC/$FFFE  NMI / RESET / IRQ vectors
; =============================================================================

!ifndef OUTFILE_FROM_CMDLINE {
        !to "kernal.c64", plain
}
!initmem $ff
!cpu 6502

; ----------------------------------------------------------------- locations
STATUS  = $90
STKEY   = $91
C3PO    = $94
BSOUR   = $95
DFLTN   = $99
DFLTO   = $9A
MSGFLG  = $9D
JIFFY   = $A0
BITCNT  = $A3
IECBYTE = $A4
IECEOI  = $A5
MASK    = $A6
WANT    = $A7
WAITHI  = $A8
SAL     = $AC
EAL     = $AE
FNLEN   = $B7
LA      = $B8
SA      = $B9
FA      = $BA
FNADR   = $BB
STAL    = $C1
LOADAD  = $C3
LSTX    = $C5
NDX     = $C6
RVS     = $C7
PNT     = $D1
PNTR    = $D3
TBLX    = $D6
USER    = $F3
NUM     = $14
PTR     = $22

BUF     = $0200
KEYD    = $0277
KEYMAX  = 10
MEMSTR  = $0281
MEMSIZ  = $0283
TIMOUT  = $0285
COLOR   = $0286
HIBASE  = $0288
SHFLAG  = $028D
LASTCH  = $02A7
FOUND   = $02A8
ROWBITS = $02A9
BLNON   = $02AA
SYSVEC  = $02AB
CMDPOS  = $02AD
SAVEA   = $02AE
SAVEX   = $02AF
SAVEY   = $02B0
JMPVEC  = $02B1
TMP10   = $02B3

CINV    = $0314         ; IRQ
CBINV   = $0316         ; BRK
NMINV   = $0318         ; NMI
IOPEN   = $031A
ICLOSE  = $031C
ICHKIN  = $031E
ICKOUT  = $0320
ICLRCH  = $0322
IBASIN  = $0324
IBSOUT  = $0326
ISTOP   = $0328
IGETIN  = $032A
ICLALL  = $032C
USRCMD  = $032E
ILOAD   = $0330
ISAVE   = $0332

SCREEN  = $0400
COLRAM  = $D800
VIC     = $D000
CIA1    = $DC00
CIA2    = $DD00

TEXTCOL = 14            ; light blue
BORDCOL = 14            ; light blue
BACKCOL = 6             ; blue

; screen codes of letters, for the command table
!macro scr_word .s {
        !for .i, 0, len(.s) - 1 {
                !byte .s[.i] - $40
        }
}

* = $E000

; =============================================================================
; RESET
; =============================================================================
reset:
        sei
        cld
        ldx #$FF
        txs
        lda #$2F
        sta $00
        lda #$37
        sta $01
        jsr ioinit
        jsr ramtas
        jsr restor
        jsr cint
        jsr print_ready
        cli

; -----------------------------------------------------------------------------
; Main loop: read keys, echo them, execute the line on RETURN.
; -----------------------------------------------------------------------------
main_loop:
        jsr wait_key
        cmp #$0D
        beq +
        jsr chrout_screen
        jmp main_loop
+       jsr exec_line
        jmp main_loop

; -----------------------------------------------------------------------------
; wait_key: wait for a key in the buffer, blinking the cursor meanwhile.
; Returns the PETSCII code in A.
; -----------------------------------------------------------------------------
!zone wait_key
wait_key:
-       lda NDX
        bne .got
        lda JIFFY+2             ; blink phase = bit 4 of the jiffy clock
        and #$10
        cmp BLNON
        beq -
        sta BLNON
        jsr flip_cursor
        jmp -
.got:
        lda BLNON               ; make sure the cursor cell is back to normal
        beq +
        jsr flip_cursor
        lda #0
        sta BLNON
+       jmp getin_key

flip_cursor:
        ldy PNTR
        lda (PNT),y
        eor #$80
        sta (PNT),y
        rts

; =============================================================================
; Line execution and command dispatch
;
; The screen line under the cursor is copied to BUF (screen codes), the cursor
; moves to the next line, then the first word is looked up in cmd_table.
; A handler is entered with CMDPOS = index in BUF just after the command word;
; it returns with RTS to the main loop.  To add a command, add an entry to
; cmd_table: the word as screen codes (letters 1-26), a 0, then the handler.
; =============================================================================
!zone exec_line
exec_line:
        ldy #39
-       lda (PNT),y
        and #$7F                ; drop reverse video
        cmp #$41                ; shifted letters ($41-$5A) count as letters
        bcc +
        cmp #$5B
        bcs +
        and #$3F
+       sta BUF,y
        dey
        bpl -
        lda #0
        sta BUF+40
        lda #$0D
        jsr chrout_screen       ; cursor to the start of the next line

        ldx #0                  ; skip leading spaces
-       lda BUF,x
        cmp #$20
        bne +
        inx
        cpx #40
        bne -
        rts                     ; blank line
+       stx CMDPOS

        lda #<cmd_table
        sta PTR
        lda #>cmd_table
        sta PTR+1
.next_cmd:
        ldy #0
        lda (PTR),y
        beq .no_cmd             ; end of table: not a command
        ldx CMDPOS
.cmp:
        lda (PTR),y
        beq .match
        cmp BUF,x
        bne .skip
        iny
        inx
        bne .cmp                ; always (X <= 41)
.skip:
        iny
        lda (PTR),y
        bne .skip
        tya                     ; PTR += Y + 3 (terminator + handler address)
        sec
        adc #2
        clc
        adc PTR
        sta PTR
        bcc .next_cmd
        inc PTR+1
        jmp .next_cmd
.match:
        stx CMDPOS
        iny
        lda (PTR),y
        sta JMPVEC
        iny
        lda (PTR),y
        sta JMPVEC+1
        jmp (JMPVEC)
.no_cmd:
        rts

; Command table.
cmd_table:
        +scr_word "RUN"
        !byte 0
        !word cmd_run
        +scr_word "LOAD"
        !byte 0
        !word cmd_load
        +scr_word "SAVE"
        !byte 0
        !word cmd_save
        !byte 0                 ; end of table

; rest_blank: Z set if BUF from CMDPOS to the end holds only spaces.
rest_blank:
        ldx CMDPOS
-       cpx #40
        bcs +
        lda BUF,x
        cmp #$20
        bne ++
        inx
        bne -
+       lda #0
++      rts

; -----------------------------------------------------------------------------
; RUN: the program at $0801 must start with a BASIC line "SYS <address>":
; link (2 bytes), line number (2 bytes), token $9E, optional spaces, digits.
; -----------------------------------------------------------------------------
!zone cmd_run
cmd_run:
        jsr rest_blank
        beq +
        rts                     ; "RUN" followed by something else: ignore
+       lda $0801
        ora $0802
        beq .ready              ; no program
        lda $0805
        cmp #$9E                ; SYS token
        bne .syntax
        ldx #0
        stx NUM
        stx NUM+1
-       lda $0806,x             ; skip spaces
        cmp #$20
        bne +
        inx
        bne -
+       ldy #0                  ; number of digits
.digit:
        lda $0806,x
        sec
        sbc #$30
        cmp #10
        bcs .end_num
        pha
        lda NUM                 ; NUM = NUM * 10 + digit
        sta TMP10
        lda NUM+1
        sta TMP10+1
        asl NUM
        rol NUM+1
        asl NUM
        rol NUM+1
        clc
        lda NUM
        adc TMP10
        sta NUM
        lda NUM+1
        adc TMP10+1
        sta NUM+1
        asl NUM
        rol NUM+1
        pla
        clc
        adc NUM
        sta NUM
        bcc +
        inc NUM+1
+       iny
        inx
        bne .digit
.end_num:
        cpy #0
        beq .syntax
        lda NUM
        sta SYSVEC
        lda NUM+1
        sta SYSVEC+1
        jsr .call
        cld
        cli
.ready:
        jmp print_ready
.call:
        jmp (SYSVEC)
syntax_error:
.syntax:
        lda #<msg_syntax
        ldy #>msg_syntax
        jsr print_msg
        jmp print_ready

; print_ready: "READY." on a line of its own, cursor on the next line.
print_ready:
        lda #<msg_ready
        ldy #>msg_ready
        ; fall through
; print_msg: start a new line unless the cursor is in column 0, then print
; the 0-terminated PETSCII string at A/Y.
print_msg:
        pha
        lda PNTR
        beq +
        lda #$0D
        jsr chrout_screen
+       pla
        ; fall through
; print_str: print the 0-terminated PETSCII string at A (low) / Y (high).
print_str:
        sta PTR
        sty PTR+1
        ldy #0
-       lda (PTR),y
        beq +
        jsr chrout_screen
        iny
        bne -
+       rts

msg_ready:
        !text "READY.", $0D, 0
msg_syntax:
        !text "?SYNTAX  ERROR", $0D, 0

; =============================================================================
; Screen output (CHROUT for the screen).  A = PETSCII code; A/X/Y are kept.
; =============================================================================
chrout_screen:
        sta SAVEA
        stx SAVEX
        sty SAVEY
        jsr put_char
        lda SAVEA
        ldx SAVEX
        ldy SAVEY
        clc
        rts

!zone put_char
put_char:
        cmp #$0D
        beq .nl
        cmp #$8D
        bne +
.nl:    jmp newline
+
        ldx #ctrl_count-1
-       cmp ctrl_codes,x
        beq .ctrl
        dex
        bpl -
        ldx #15
-       cmp colour_codes,x
        beq .colour
        dex
        bpl -
        jsr pet_to_screen
        bcs .done               ; not printable
        ora RVS
        ldy PNTR
        sta (PNT),y
        lda COLOR
        sta (USER),y
        jmp cursor_right
.colour:
        stx COLOR
.done:
        rts
.ctrl:
        txa
        asl
        tax
        lda ctrl_jumps+1,x
        pha
        lda ctrl_jumps,x
        pha
        rts                     ; "returns" into the handler

ctrl_codes:
        !byte $93, $13, $14, $94, $1D, $9D, $11, $91, $12, $92, $0E, $8E
ctrl_count = * - ctrl_codes
ctrl_jumps:
        !word clear_screen-1, home-1, delete-1, insert-1
        !word cursor_right-1, cursor_left-1, cursor_down-1, cursor_up-1
        !word rvs_on-1, rvs_off-1, lower_case-1, upper_case-1

; PETSCII colour codes for colours 0-15
colour_codes:
        !byte $90, $05, $1C, $9F, $9C, $1E, $1F, $9E
        !byte $81, $95, $96, $97, $98, $99, $9A, $9B

; pet_to_screen: PETSCII in A -> screen code in A, C set if not printable.
!zone pet_to_screen
pet_to_screen:
        cmp #$20
        bcc .no
        cmp #$40
        bcc .ok                 ; $20-$3F: same value
        cmp #$60
        bcc .sub40              ; $40-$5F: -> $00-$1F
        cmp #$80
        bcc .sub20              ; $60-$7F: -> $40-$5F
        cmp #$A0
        bcc .no                 ; $80-$9F: control codes
        cmp #$C0
        bcc .sub40              ; $A0-$BF: -> $60-$7F
        cmp #$FF
        beq .pi
        sec                     ; $C0-$FE: -> $40-$7E
        sbc #$80
        clc
        rts
.sub40:
        sec
        sbc #$40
        clc
        rts
.sub20:
        sec
        sbc #$20
        clc
        rts
.pi:
        lda #$5E
.ok:
        clc
        rts
.no:
        sec
        rts

newline:
        lda #0
        sta PNTR
        sta RVS
        ; fall through
cursor_down:
        lda TBLX
        cmp #24
        bcc +
        jsr scroll_up
        jmp setptr
+       inc TBLX
        jmp setptr

cursor_right:
        inc PNTR
        lda PNTR
        cmp #40
        bcc +
        lda #0
        sta PNTR
        jmp cursor_down
+       rts

cursor_left:
        lda PNTR
        beq +
        dec PNTR
        rts
+       lda TBLX
        beq +
        dec TBLX
        lda #39
        sta PNTR
        jmp setptr
+       rts

cursor_up:
        lda TBLX
        beq +
        dec TBLX
        jmp setptr
+       rts

rvs_on:
        lda #$80
        sta RVS
        rts

rvs_off:
        lda #0
        sta RVS
        rts

lower_case:
        lda VIC+$18
        ora #$02
        sta VIC+$18
        rts

upper_case:
        lda VIC+$18
        and #$FD
        sta VIC+$18
        rts

; DEL: remove the character left of the cursor, pulling the rest of the
; line one place to the left.  In column 0 it blanks the last cell of the
; line above and moves there.
!zone delete
delete:
        lda PNTR
        bne +
        lda TBLX
        beq .ret
        dec TBLX
        lda #39
        sta PNTR
        jsr setptr
        ldy #39
        bne .blank              ; always
+       dec PNTR
        ldy PNTR
-       cpy #39
        beq .blank
        iny
        lda (PNT),y
        dey
        sta (PNT),y
        iny
        lda (USER),y
        dey
        sta (USER),y
        iny
        bne -                   ; always
.blank:
        lda #$20
        sta (PNT),y
        lda COLOR
        sta (USER),y
.ret:
        rts

; INST: open a blank cell at the cursor, pushing the rest of the line right.
insert:
        ldy #39
-       cpy PNTR
        beq +
        dey
        lda (PNT),y
        iny
        sta (PNT),y
        dey
        lda (USER),y
        iny
        sta (USER),y
        dey
        jmp -
+       lda #$20
        sta (PNT),y
        lda COLOR
        sta (USER),y
        rts

clear_screen:
        ldx #0
-       lda #$20
        sta SCREEN,x
        sta SCREEN+250,x
        sta SCREEN+500,x
        sta SCREEN+750,x
        lda COLOR
        sta COLRAM,x
        sta COLRAM+250,x
        sta COLRAM+500,x
        sta COLRAM+750,x
        inx
        cpx #250
        bne -
        ; fall through
home:
        lda #0
        sta PNTR
        sta TBLX
        ; fall through
; setptr: point PNT/USER at the cursor row.
setptr:
        ldx TBLX
        lda line_lo,x
        sta PNT
        sta USER
        lda line_hi,x
        sta PNT+1
        clc
        adc #>(COLRAM - SCREEN)
        sta USER+1
        rts

; scroll_up: move rows 1-24 up one row (screen and colour RAM) and blank
; row 24.  Copied in four separate 240-byte passes so that no byte is
; overwritten before it has been read.
scroll_up:
!for .k, 0, 3 {
        ldx #0
-       lda SCREEN+40+.k*240,x
        sta SCREEN+.k*240,x
        lda COLRAM+40+.k*240,x
        sta COLRAM+.k*240,x
        inx
        cpx #240
        bne -
}
        ldx #39
-       lda #$20
        sta SCREEN+24*40,x
        lda COLOR
        sta COLRAM+24*40,x
        dex
        bpl -
        rts

line_lo:
!for .r, 0, 24 {
        !byte <(SCREEN + .r*40)
}
line_hi:
!for .r, 0, 24 {
        !byte >(SCREEN + .r*40)
}

; =============================================================================
; Keyboard
;
; scnkey is called from the IRQ.  It writes column masks to $DC00 and reads
; the row bits from $DC01 (a pressed key reads 0).
;   * First an "all columns" read ($DC00 = $00).  $FF means no key: the last
;     key is forgotten and the routine leaves after this single read.
;   * Otherwise columns 0-3 are read one by one, then another all-columns
;     read, then columns 4-7, then a last all-columns read.  Any all-columns
;     read of $FF means the key was released during the scan: the scan is
;     dropped and the last key forgotten.  Because an all-columns read
;     happens at least every fifth read, a release of five reads or more
;     (as made by the emulator's typed-text queue) is always seen, so
;     doubled letters are not lost, and a key is only accepted from a scan
;     that lay entirely inside one key press.
;   * The first key other than SHIFT (both), C= and CTRL is decoded with the
;     unshifted or (if a SHIFT is down) the shifted table.  If the code
;     differs from the last key it is appended to the key buffer.
; =============================================================================
!zone scnkey
scnkey:
        lda #$00
        sta CIA1
        lda CIA1+1
        cmp #$FF
        bne +
        jmp .release
+       lda #$FF
        sta FOUND
        lda #0
        sta SHFLAG
        ldx #0
.col:
        cpx #4
        bne +
        lda #$00                ; all-columns check in the middle
        sta CIA1
        lda CIA1+1
        cmp #$FF
        bne +
        jmp .release
+       lda col_masks,x
        sta CIA1
        lda CIA1+1
        eor #$FF
        beq .next_col
        sta ROWBITS
        txa
        asl
        asl
        asl
        tay                     ; Y = col*8 (+ row below)
.row:
        lsr ROWBITS
        bcc .next_row
        cpy #$0F                ; left SHIFT
        beq .shift
        cpy #$34                ; right SHIFT
        beq .shift
        cpy #$3D                ; C=
        beq .cbm
        cpy #$3A                ; CTRL
        beq .ctrl
        lda FOUND
        bpl .next_row           ; already have one
        sty FOUND
        jmp .next_row
.shift:
        lda #$01
        bne .mod                ; always
.cbm:
        lda #$02
        bne .mod                ; always
.ctrl:
        lda #$04
.mod:
        ora SHFLAG
        sta SHFLAG
.next_row:
        iny
        lda ROWBITS
        bne .row
.next_col:
        inx
        cpx #8
        bne .col
        lda #$00                ; all-columns check at the end
        sta CIA1
        lda CIA1+1
        cmp #$FF
        beq .release
        lda #$FF
        sta CIA1
        sta STKEY
        ldy FOUND
        bmi .nokey              ; only modifier keys down
        sty LSTX
        cpy #$3F                ; RUN/STOP
        bne +
        lda #$7F
        sta STKEY
+       lda SHFLAG
        lsr
        bcc +
        lda keys_shifted,y
        jmp ++
+       lda keys_plain,y
++      beq .nokey2
        cmp LASTCH
        beq .done
        sta LASTCH
        ldx NDX
        cpx #KEYMAX
        bcs .done
        sta KEYD,x
        inc NDX
.done:
        rts
.release:
        lda #0
        sta SHFLAG
.nokey:
        lda #$40
        sta LSTX
.nokey2:
        lda #$FF
        sta CIA1
        sta STKEY
        lda #0
        sta LASTCH
        rts

col_masks:
        !byte $FE, $FD, $FB, $F7, $EF, $DF, $BF, $7F

; Key codes by matrix index (column*8 + row).  0 = no character (modifier).
; Column 0: DEL RETURN CRSR-RIGHT F7 F1 F3 F5 CRSR-DOWN
; Column 1: 3 W A 4 Z S E LSHIFT      Column 2: 5 R D 6 C F T X
; Column 3: 7 Y G 8 B H U V           Column 4: 9 I J 0 M K O N
; Column 5: + P L - . : @ ,           Column 6: POUND * ; HOME RSHIFT = ^ /
; Column 7: 1 <- CTRL 2 SPACE C= Q RUN/STOP
keys_plain:
        !byte $14, $0D, $1D, $88, $85, $86, $87, $11
        !text "3WA4ZSE", 0
        !text "5RD6CFTX"
        !text "7YG8BHUV"
        !text "9IJ0MKON"
        !text "+PL-.:@,"
        !byte $5C, '*', ';', $13, 0, '=', $5E, '/'
        !byte '1', $5F, 0, '2', ' ', 0, 'Q', $03
keys_shifted:
        !byte $94, $8D, $9D, $8C, $89, $8A, $8B, $91
        !byte '#', 'W'+$80, 'A'+$80, '$', 'Z'+$80, 'S'+$80, 'E'+$80, 0
        !byte '%', 'R'+$80, 'D'+$80, '&', 'C'+$80, 'F'+$80, 'T'+$80, 'X'+$80
        !byte $27, 'Y'+$80, 'G'+$80, '(', 'B'+$80, 'H'+$80, 'U'+$80, 'V'+$80
        !byte ')', 'I'+$80, 'J'+$80, '0', 'M'+$80, 'K'+$80, 'O'+$80, 'N'+$80
        !byte '+', 'P'+$80, 'L'+$80, '-', '>', '[', '@', '<'
        !byte $5C, '*', ']', $93, 0, '=', $FF, '?'
        !byte '!', $5F, 0, '"', ' ', 0, 'Q'+$80, $83

; getin_key: take the oldest key from the buffer (A = 0 if it is empty).
!zone getin_key
getin_key:
        lda NDX
        beq .empty
        php
        sei
        lda KEYD
        sta SAVEA
        ldx #0
-       lda KEYD+1,x
        sta KEYD,x
        inx
        cpx #KEYMAX-1
        bne -
        dec NDX
        plp
        lda SAVEA
.empty:
        clc
        rts

; =============================================================================
; Initialisation
; =============================================================================
ioinit:
        lda #$7F
        sta CIA1+$0D            ; CIA 1: no interrupts
        sta CIA2+$0D            ; CIA 2: no interrupts (NMI)
        lda CIA1+$0D            ; clear pending flags
        lda CIA2+$0D
        lda #$00
        sta CIA1+$0E            ; stop timers while setting up
        sta CIA1+$0F
        sta CIA2+$0E
        sta CIA2+$0F
        lda #$FF
        sta CIA1                ; no column selected
        sta CIA1+$02            ; port A: all output (columns)
        lda #$00
        sta CIA1+$03            ; port B: all input (rows)
        lda #<16421             ; timer A: 985248 Hz / 60
        sta CIA1+$04
        lda #>16421
        sta CIA1+$05
        lda #$81
        sta CIA1+$0D            ; enable timer A interrupt
        lda #$11
        sta CIA1+$0E            ; load latch, start, continuous
        lda #$3F
        sta CIA2+$02            ; CIA 2 port A: bits 0-5 output
        lda #$03
        sta CIA2                ; VIC bank 0, serial lines released
        lda #$00
        sta VIC+$15             ; no sprites
        sta VIC+$1A             ; no VIC interrupts
        lda #$FF
        sta VIC+$19
        rts

; cint: set up the VIC-II and the screen editor, clear the screen.
cint:
        lda #$1B
        sta VIC+$11             ; text mode, screen on, 25 rows
        lda #$C8
        sta VIC+$16             ; 40 columns
        lda #$14
        sta VIC+$18             ; screen $0400, characters $1000 (ROM)
        lda #BORDCOL
        sta VIC+$20
        lda #BACKCOL
        sta VIC+$21
        lda #TEXTCOL
        sta COLOR
        lda #>SCREEN
        sta HIBASE
        lda #0
        sta NDX
        sta RVS
        sta BLNON
        sta LASTCH
        sta SHFLAG
        sta DFLTN
        lda #3
        sta DFLTO
        lda #$40
        sta LSTX
        lda #$FF
        sta STKEY
        jmp clear_screen

; ramtas: clear the work areas and set the memory pointers.
ramtas:
        lda #0
        ldx #2
-       sta $00,x               ; zero page except the processor port
        inx
        bne -
-       sta $0200,x
        sta $0300,x
        inx
        bne -
        lda #<$0800
        sta MEMSTR
        lda #>$0800
        sta MEMSTR+1
        lda #<$A000
        sta MEMSIZ
        sta $37
        lda #>$A000
        sta MEMSIZ+1
        sta $38
        lda #$01                ; BASIC text at $0801, empty program
        sta $2B
        lda #$08
        sta $2C
        ldx #0
-       lda #$03
        sta $2D,x               ; $2D/$2F/$31 = $03
        lda #$08
        sta $2E,x               ; $2E/$30/$32 = $08
        inx
        inx
        cpx #6
        bne -
        lda #>SCREEN
        sta HIBASE
        rts

; restor: set the RAM vectors $0314-$0333 to their defaults.
restor:
        ldy #default_vectors_end - default_vectors - 1
-       lda default_vectors,y
        sta CINV,y
        dey
        bpl -
        rts

; vector: C set = copy the RAM vectors to (X/Y), C clear = copy from (X/Y).
vector:
        stx PTR
        sty PTR+1
        ldy #default_vectors_end - default_vectors - 1
-       bcc +
        lda CINV,y
        sta (PTR),y
        jmp ++
+       lda (PTR),y
        sta CINV,y
++      dey
        bpl -
        rts

default_vectors:
        !word irq_default       ; $0314 IRQ
        !word irq_exit          ; $0316 BRK: just return
        !word nmi_default       ; $0318 NMI
        !word k_open            ; $031A
        !word k_close           ; $031C
        !word k_chkin           ; $031E
        !word k_chkout          ; $0320
        !word k_clrchn          ; $0322
        !word k_chrin           ; $0324
        !word chrout_screen     ; $0326 CHROUT
        !word k_stop            ; $0328
        !word getin_key         ; $032A GETIN
        !word k_clall           ; $032C
        !word k_rts             ; $032E USRCMD
        !word k_load            ; $0330
        !word k_save            ; $0332
default_vectors_end:

; =============================================================================
; Small jump-table routines
; =============================================================================
k_rts:
        rts

k_clrchn:
        lda #0
        sta DFLTN
        lda #3
        sta DFLTO
        ; fall through
k_open:
k_close:
k_chkin:
k_chkout:
k_clall:
        clc
        rts

; CHRIN: wait for one key (no line editing).
k_chrin:
        jmp wait_key

; STOP: Z set if RUN/STOP is held.
k_stop:
        lda STKEY
        cmp #$7F
        rts

udtim:
        inc JIFFY+2
        bne +
        inc JIFFY+1
        bne +
        inc JIFFY
+       rts

settim:
        php
        sei
        sta JIFFY+2
        stx JIFFY+1
        sty JIFFY
        plp
        rts

rdtim:
        php
        sei
        lda JIFFY+2
        ldx JIFFY+1
        ldy JIFFY
        plp
        rts

setmsg:
        sta MSGFLG
        rts

settmo:
        sta TIMOUT
        rts

readst:
        lda STATUS
        rts

setlfs:
        sta LA
        stx FA
        sty SA
        rts

setnam:
        sta FNLEN
        stx FNADR
        sty FNADR+1
        rts

memtop:
        bcc +
        ldx MEMSIZ
        ldy MEMSIZ+1
        rts
+       stx MEMSIZ
        sty MEMSIZ+1
        rts

membot:
        bcc +
        ldx MEMSTR
        ldy MEMSTR+1
        rts
+       stx MEMSTR
        sty MEMSTR+1
        rts

scrsize:
        ldx #40
        ldy #25
        rts

plot:
        bcc +
        ldx TBLX
        ldy PNTR
        rts
+       stx TBLX
        sty PNTR
        jmp setptr

iobase:
        ldx #<CIA1
        ldy #>CIA1
        rts

; =============================================================================
; Interrupt entry points
; =============================================================================
hw_irq:
        pha
        txa
        pha
        tya
        pha
        tsx
        lda $0104,x             ; pushed status register
        and #$10                ; B flag: BRK instruction
        beq +
        jmp (CBINV)
+       jmp (CINV)

hw_nmi:
        jmp (NMINV)

nmi_default:
        rti

!if * > $EA31 {
        !error "main code runs into $EA31"
}

; Default IRQ handler, at the documented address so that programs chaining
; to it keep working.  Entered with A/X/Y pushed.
* = $EA31
irq_default:
        lda CIA1+$0D            ; acknowledge CIA 1
        jsr udtim
        jsr scnkey
        jmp irq_exit

!if * > $EA81 {
        !error "IRQ handler runs into $EA81"
}

* = $EA81
irq_exit:
        pla
        tay
        pla
        tax
        pla
        rti

; =============================================================================
; SERIAL BUS (IEC), written from the documented serial bus protocol
;
; CIA 2 port A ($DD00): bit 3 ATN out, bit 4 CLK out, bit 5 DATA out (a 1
; pulls the line low: "pulled"), bit 6 CLK in, bit 7 DATA in (a pulled line
; reads 0).  The lines are open collector: high ("free") only while nobody
; pulls them.
;
; One byte, talker to listener:
;   * the talker frees CLK (ready to send), the listener frees DATA (ready
;     for data);
;   * for the last byte (EOI) the talker now waits until the listener has
;     pulled DATA for a moment and let it go again;
;   * the talker pulls CLK and sends 8 bits, low bit first: with CLK pulled
;     it puts the bit on DATA (free = 1), frees CLK (bit valid), pulls CLK;
;   * the talker frees DATA, the listener pulls DATA (byte accepted).
; Under ATN the computer talks and the bytes are commands: LISTEN $20+dev,
; TALK $40+dev, UNLISTEN $3F, UNTALK $5F, each followed (LISTEN/TALK) by a
; secondary address: $60+sa DATA, $E0+sa CLOSE, $F0+sa OPEN.  After TALK and
; its secondary address the roles turn round: the computer pulls DATA and
; frees CLK, the device pulls CLK and talks.
;
; The emulated drives answer at their own pace, not within the real bus's
; microsecond limits, so the waits poll a long time (about 4096 polls,
; 70000 cycles) before giving up.  Bits move with interrupts off.
; STATUS: $80 device not present, $40 end of file (EOI), $02 read time-out,
; $01 write time-out.  The bus routines change A and X and keep Y.
; =============================================================================
* = $EA87

; ----------------------------------------------------------- line helpers
pull_clk:
        lda CIA2
        ora #$10
        sta CIA2
        rts
free_clk:
        lda CIA2
        and #$EF
        sta CIA2
        rts
pull_data:
        lda CIA2
        ora #$20
        sta CIA2
        rts
free_data:
        lda CIA2
        and #$DF
        sta CIA2
        rts
free_atn:
        lda CIA2
        and #$F7
        sta CIA2
        rts
free_all:                       ; ATN, CLK and DATA
        lda CIA2
        and #$C7
        sta CIA2
        rts

set_status:                     ; STATUS |= A
        ora STATUS
        sta STATUS
        rts

; Waits until a line reads as wanted; C set on time-out.
!zone wait
wait_clk_pulled:
        lda #$F0                ; about 4096 polls
wait_clk_pulled_n:              ; A = $100 - polls / 256
        sta WAITHI
        lda #$40
        ldx #$00
        beq .poll               ; always
wait_clk_free:
        lda #$40
        tax
        bne wait_bus            ; always
wait_data_pulled:
        lda #$80
        ldx #$00
        beq wait_bus            ; always
wait_data_free:
        lda #$80
        tax
wait_bus:                       ; A = mask ($40 CLK, $80 DATA), X = wanted bits
        pha
        lda #$F0
        sta WAITHI
        pla
.poll:
        sta MASK
        stx WANT
        ldx #0
-       lda CIA2
        and MASK
        cmp WANT
        beq .seen
        inx
        bne -
        inc WAITHI
        bne -
        sec
        rts
.seen:
        clc
        rts

; -----------------------------------------------------------------------------
; send_byte: send A to the listeners, C set = it is the last byte (EOI).  The
; computer is the talker and holds CLK pulled before and after.  C set (and
; STATUS $01) if no listener answered.
; -----------------------------------------------------------------------------
!zone send_byte
send_byte:
        sei
        sta IECBYTE
        lda #0
        rol
        sta IECEOI
        jsr free_clk            ; ready to send
        jsr wait_data_free      ; every listener is ready for data
        bcs .timeout
        lda IECEOI
        beq +
        jsr wait_data_pulled    ; EOI: the listener pulses DATA
        bcs .timeout
        jsr wait_data_free
        bcs .timeout
+       jsr pull_clk
        lda #8
        sta BITCNT
.bit:   lsr IECBYTE             ; next bit into C
        lda CIA2
        and #$DF                ; 1: DATA free
        bcs +
        ora #$20                ; 0: DATA pulled
+       sta CIA2
        jsr free_clk            ; bit valid (a write of its own, after DATA)
        jsr pull_clk
        dec BITCNT
        bne .bit
        jsr free_data
        jsr wait_data_pulled    ; the listener accepts the byte
        bcc +
.timeout:
        lda #$01
        jsr set_status
        sec
+       cli
        rts

; -----------------------------------------------------------------------------
; atn_send: pull ATN and send the command byte A (ATN stays pulled).  A byte
; held back by CIOUT goes out first, as the last one (EOI).  If no device
; answers: STATUS $80 (device not present), lines freed, C set.
; -----------------------------------------------------------------------------
!zone atn_send
atn_send:
        pha
        bit C3PO
        bpl +
        lda BSOUR
        sec
        jsr send_byte
        lda #0
        sta C3PO
+       lda CIA2
        ora #$18                ; pull ATN and CLK
        sta CIA2
        jsr free_data
        jsr wait_data_pulled    ; devices answer ATN by pulling DATA
        pla
        bcs +
        clc
        jsr send_byte
        bcc .ok
+       lda #$80
        jsr set_status
        jsr free_all
        sec
.ok:    rts

; LISTEN ($FFB1) / TALK ($FFB4): A = device number.
iec_listen:
        ora #$20
        jmp atn_send
iec_talk:
        ora #$40
        jmp atn_send

; SECOND ($FF93): A = secondary address byte after LISTEN; frees ATN.
iec_second:
        clc
        jsr send_byte
        bcc +
        lda #$80
        jsr set_status
+       jmp free_atn

; TKSA ($FF96): A = secondary address byte after TALK; then the turn-round:
; the computer becomes the listener and waits for the device to take CLK.
!zone tksa
iec_tksa:
        clc
        jsr send_byte
        bcs .fail
        sei
        jsr pull_data
        lda CIA2
        and #$E7                ; free ATN and CLK (one write, ATN first)
        sta CIA2
        jsr wait_clk_pulled     ; the talker holds CLK
        cli
        bcc .ok
.fail:  lda #$02
        jsr set_status
.ok:    rts

; CIOUT ($FFA8): A = byte for the listener.  Each byte is held back until
; the next one comes, so that UNLISTEN can send the last one with EOI.
iec_ciout:
        bit C3PO
        bpl +
        pha
        lda BSOUR
        clc
        jsr send_byte
        pla
+       sta BSOUR
        lda #$80
        sta C3PO
        lda BSOUR
        clc
        rts

; UNLISTEN ($FFAE) / UNTALK ($FFAB), then all lines free.
iec_unlsn:
        lda #$3F
        jsr atn_send
        jmp free_all
iec_untlk:
        jsr wait_clk_free       ; let the talker finish its last handshake
        lda #$5F
        jsr atn_send
        jmp free_all

; -----------------------------------------------------------------------------
; ACPTR ($FFA5): receive a byte from the talker into A.  STATUS $40 after the
; last byte (EOI); on a time-out STATUS $02, A = 0 and C set.
; -----------------------------------------------------------------------------
!zone acptr
iec_acptr:
        sei
        jsr wait_clk_free       ; the talker is ready to send
        bcs .timeout
        jsr free_data           ; ready for data
        lda #$FF                ; a short wait: the talker pulls CLK at once
        jsr wait_clk_pulled_n   ; unless this is the last byte
        bcc .bits
        lda #$40                ; EOI: answer with a DATA pulse
        jsr set_status
        jsr pull_data
        jsr free_data
        jsr wait_clk_pulled
        bcs .timeout
.bits:  lda #8
        sta BITCNT
-       jsr wait_clk_free       ; bit valid
        bcs .timeout
        lda CIA2
        asl                     ; DATA in (bit 7) into C: free = 1
        ror IECBYTE
        jsr wait_clk_pulled
        bcs .timeout
        dec BITCNT
        bne -
        jsr pull_data           ; byte accepted
        lda IECBYTE
        cli
        clc
        rts
.timeout:
        lda #$02
        jsr set_status
        lda #0
        cli
        sec
        rts

; =============================================================================
; LOAD and SAVE over the serial bus (device FA, name FNADR/FNLEN)
; =============================================================================
load_entry:                     ; $FFD5: A = 0 load / 1 verify (verify is not
        stx LOADAD              ; supported: it loads), X/Y = load address
        sty LOADAD+1
        jmp (ILOAD)

save_entry:                     ; $FFD8: A = zero-page address of the start
        stx EAL                 ; pointer, X/Y = end address (not saved)
        sty EAL+1
        tax
        lda $00,x
        sta STAL
        lda $01,x
        sta STAL+1
        jmp (ISAVE)

; open_name: LISTEN FA, OPEN (A = $F0 + channel), the file name, UNLISTEN.
; C set if the device did not answer.
!zone open_name
open_name:
        pha
        lda FA
        jsr iec_listen
        pla
        bcs .done
        jsr iec_second
        ldy #0
-       cpy FNLEN
        beq +
        lda (FNADR),y
        jsr iec_ciout
        iny
        bne -
+       jsr iec_unlsn
        lda STATUS
        cmp #$80                ; C = device not present
.done:  rts

; close_chan: LISTEN FA, CLOSE (A = $E0 + channel), UNLISTEN.
close_chan:
        pha
        lda FA
        jsr iec_listen
        pla
        jsr iec_second
        jmp iec_unlsn

; LOAD: the file comes from the drive's channel 0.  Its first two bytes are
; its address, used if SA <> 0; with SA = 0 it goes to LOADAD.  Returns the
; end address (one past the last byte) in X/Y and EAL; C set and A = error
; number (4 file not found, 5 device not present) on failure.
!zone k_load
k_load:
        lda #0
        sta STATUS
        lda #<msg_searching
        ldy #>msg_searching
        sec
        jsr say
        lda #$F0
        jsr open_name
        bcs .absent
        lda FA
        jsr iec_talk
        bcs .absent
        lda #$60
        jsr iec_tksa
        jsr iec_acptr
        sta EAL
        lda STATUS
        and #$02                ; no first byte: no such file
        bne .not_found
        jsr iec_acptr
        sta EAL+1
        lda SA
        bne +
        lda LOADAD
        sta EAL
        lda LOADAD+1
        sta EAL+1
+       lda #<msg_loading
        ldy #>msg_loading
        clc
        jsr say
.loop:  jsr iec_acptr
        bcs .end                ; time-out: the talker has gone
        ldy #0
        sta (EAL),y
        inc EAL
        bne +
        inc EAL+1
+       bit STATUS
        bvc .loop               ; until the byte that came with EOI
.end:   jsr iec_untlk
        lda #$E0
        jsr close_chan
        ldx EAL
        ldy EAL+1
        clc
        rts
.not_found:
        jsr iec_untlk
        lda #$E0
        jsr close_chan
        lda #4
        sec
        rts
.absent:
        lda #5
        sec
        rts

; SAVE: STAL up to EAL (not included) to the drive's channel 1, as a
; program file: the start address first.  C set and A = 5 if the device did
; not answer.
!zone k_save
k_save:
        lda #0
        sta STATUS
        lda #<msg_saving
        ldy #>msg_saving
        sec
        jsr say
        lda #$F1
        jsr open_name
        bcs .absent
        lda FA
        jsr iec_listen
        lda #$61
        jsr iec_second
        lda STAL
        sta SAL
        jsr iec_ciout
        lda STAL+1
        sta SAL+1
        jsr iec_ciout
.loop:  lda SAL
        cmp EAL
        lda SAL+1
        sbc EAL+1
        bcs .done
        ldy #0
        lda (SAL),y
        jsr iec_ciout
        lda STATUS
        bne .done               ; write time-out
        inc SAL
        bne .loop
        inc SAL+1
        bne .loop               ; always
.done:  jsr iec_unlsn
        lda #$E1
        jsr close_chan
        lda STATUS
        bmi .absent
        clc
        rts
.absent:
        lda #5
        sec
        rts

; say: in direct mode (MSGFLG bit 7) print the message at A/Y on a new line,
; then the file name if C is set, then a new line.
!zone say
say:
        bit MSGFLG
        bpl .done
        php
        jsr print_msg
        plp
        bcc +
        ldy #0
-       cpy FNLEN
        beq +
        lda (FNADR),y
        jsr chrout_screen
        iny
        bne -
+       lda #$0D
        jmp chrout_screen
.done:  rts

msg_searching:
        !text "SEARCHING FOR ", 0
msg_loading:
        !text "LOADING", 0
msg_saving:
        !text "SAVING ", 0
msg_not_found:
        !text "?FILE NOT FOUND  ERROR", $0D, 0
msg_not_present:
        !text "?DEVICE NOT PRESENT  ERROR", $0D, 0

; =============================================================================
; The LOAD and SAVE commands:  LOAD "NAME"[,device[,sa]]  SAVE "NAME"[,device]
; (device 8 if not given).  LOAD puts a program at $0801 (sa 0) or at its own
; address (sa 1) and sets the BASIC end pointers; LOAD "$" also prints the
; directory it loaded.  SAVE saves $0801 up to the end pointer ($2D/$2E).
; =============================================================================
!zone cmd_load
cmd_load:
        jsr parse_file
        bcs .syntax
        lda #0
        ldx $2B
        ldy $2C
        jsr load_entry
        bcs io_error
        cpy #$9F                ; end pointers: at most $9F00
        bcc +
        bne .clamp
        cpx #0
        beq +
.clamp: ldx #0
        ldy #$9F
+       stx $2D
        sty $2E
        stx $2F
        sty $30
        stx $31
        sty $32
        ldy #0
        lda (FNADR),y
        cmp #'$'
        bne +
        jsr list_dir
+       jmp print_ready
.syntax:
        jmp syntax_error

cmd_save:
        jsr parse_file
        bcs .syntax
        lda #$2B
        ldx $2D
        ldy $2E
        jsr save_entry
        bcs io_error
        jmp print_ready

; io_error: print the message of error A (4 or 5), then READY.
io_error:
        ldx #<msg_not_found
        ldy #>msg_not_found
        cmp #4
        beq +
        ldx #<msg_not_present
        ldy #>msg_not_present
+       txa
        jsr print_msg
        jmp print_ready

; parse_file: after the command word in BUF:  "NAME"[,device[,sa]].  The name
; is turned into PETSCII in place and set as FNADR/FNLEN; FA = device (8 if
; not given), SA = sa (0 if not given); messages on (MSGFLG = $80).  C set if
; there is no name in quotes.
!zone parse_file
parse_file:
        ldx CMDPOS
        jsr skip_spaces
        cmp #$22
        bne .bad
        inx
        stx FNADR               ; BUF starts a page
        lda #>BUF
        sta FNADR+1
-       lda BUF,x
        beq .end                ; end of line: the closing quote may be missing
        cmp #$22
        beq .end
        cmp #$20
        bcs +
        ora #$40                ; screen codes 0-31 (@, A-Z, [ ...) to PETSCII
        sta BUF,x
+       inx
        bne -
.end:   txa
        sec
        sbc FNADR
        sta FNLEN
        lda BUF,x
        beq +
        inx                     ; past the closing quote
+       lda #8
        sta FA
        lda #0
        sta SA
        lda #$80
        sta MSGFLG
        jsr get_arg
        bcs .ok
        sta FA
        jsr get_arg
        bcs .ok
        sta SA
.ok:    clc
        rts
.bad:   sec
        rts

; get_arg: if a comma follows (spaces skipped), read the number after it into
; A and return C clear; else C set.  X = index into BUF.
get_arg:
        jsr skip_spaces
        cmp #','
        bne .none
        inx
        jsr skip_spaces
        lda #0
        sta NUM
-       lda BUF,x
        sec
        sbc #'0'
        cmp #10
        bcs +
        sta NUM+1
        lda NUM                 ; NUM = NUM * 10 + digit
        asl
        asl
        clc
        adc NUM
        asl
        clc
        adc NUM+1
        sta NUM
        inx
        bne -
+       lda NUM
        clc
        rts
.none:  sec
        rts

; skip_spaces: advance X past spaces in BUF; A = the character there.
skip_spaces:
-       lda BUF,x
        cmp #$20
        bne +
        inx
        bne -
+       rts

; list_dir: print the directory LOAD "$" put at $0801, a BASIC program: per
; line the block count (the line number) and the text.  The lines are walked
; by their ending 0 bytes (their links point where the drive built them); a
; link with high byte 0 ends the program.
!zone list_dir
list_dir:
        lda #<$0801
        sta SAL
        lda #>$0801
        sta SAL+1
.line:  ldy #1
        lda (SAL),y
        beq .done
        iny
        lda (SAL),y
        sta NUM
        iny
        lda (SAL),y
        sta NUM+1
        jsr print_dec
        lda #' '
        jsr chrout_screen
        ldy #4
-       lda (SAL),y
        beq +
        jsr chrout_screen
        iny
        bne -
+       lda #$0D
        jsr chrout_screen
        tya                     ; SAL += Y + 1
        sec
        adc SAL
        sta SAL
        bcc .line
        inc SAL+1
        bne .line               ; always
.done:  rts

; print_dec: print NUM (0-65535) in decimal.
!zone print_dec
print_dec:
        ldx #0
        stx TMP10               ; set once a digit has been printed
.pow:   lda #'0'
        sta TMP10+1
-       lda NUM                 ; NUM >= power: subtract it, count the digit
        cmp dec_lo,x
        lda NUM+1
        sbc dec_hi,x
        bcc +
        sta NUM+1
        lda NUM
        sbc dec_lo,x            ; C is still set
        sta NUM
        inc TMP10+1
        bne -                   ; always
+       lda TMP10+1
        cmp #'0'
        bne .print
        ldy TMP10
        beq .next               ; no leading zeros
.print: jsr chrout_screen
        sta TMP10
.next:  inx
        cpx #4
        bne .pow
        lda NUM
        ora #'0'
        jmp chrout_screen
dec_lo: !byte <10000, <1000, <100, <10
dec_hi: !byte >10000, >1000, >100, >10

!if * > $FCE2 {
        !error "serial bus code runs into $FCE2"
}


* = $FCE2
        jmp reset               ; documented reset entry

; =============================================================================
; Jump table
; =============================================================================
* = $FF81
        jmp cint                ; $FF81 CINT
        jmp ioinit              ; $FF84 IOINIT
        jmp ramtas              ; $FF87 RAMTAS
        jmp restor              ; $FF8A RESTOR
        jmp vector              ; $FF8D VECTOR
        jmp setmsg              ; $FF90 SETMSG
        jmp iec_second          ; $FF93 SECOND
        jmp iec_tksa            ; $FF96 TKSA
        jmp memtop              ; $FF99 MEMTOP
        jmp membot              ; $FF9C MEMBOT
        jmp scnkey              ; $FF9F SCNKEY
        jmp settmo              ; $FFA2 SETTMO
        jmp iec_acptr           ; $FFA5 ACPTR
        jmp iec_ciout           ; $FFA8 CIOUT
        jmp iec_untlk           ; $FFAB UNTLK
        jmp iec_unlsn           ; $FFAE UNLSN
        jmp iec_listen          ; $FFB1 LISTEN
        jmp iec_talk            ; $FFB4 TALK
        jmp readst              ; $FFB7 READST
        jmp setlfs              ; $FFBA SETLFS
        jmp setnam              ; $FFBD SETNAM
        jmp (IOPEN)             ; $FFC0 OPEN
        jmp (ICLOSE)            ; $FFC3 CLOSE
        jmp (ICHKIN)            ; $FFC6 CHKIN
        jmp (ICKOUT)            ; $FFC9 CHKOUT
        jmp (ICLRCH)            ; $FFCC CLRCHN
        jmp (IBASIN)            ; $FFCF CHRIN
        jmp (IBSOUT)            ; $FFD2 CHROUT
        jmp load_entry          ; $FFD5 LOAD
        jmp save_entry          ; $FFD8 SAVE
        jmp settim              ; $FFDB SETTIM
        jmp rdtim               ; $FFDE RDTIM
        jmp (ISTOP)             ; $FFE1 STOP
        jmp (IGETIN)            ; $FFE4 GETIN
        jmp (ICLALL)            ; $FFE7 CLALL
        jmp udtim               ; $FFEA UDTIM
        jmp scrsize             ; $FFED SCREEN
        jmp plot                ; $FFF0 PLOT
        jmp iobase              ; $FFF3 IOBASE

!if * != $FFF6 {
        !error "jump table is misaligned"
}

* = $FFFA
        !word hw_nmi            ; NMI
        !word reset             ; RESET
        !word hw_irq            ; IRQ / BRK
